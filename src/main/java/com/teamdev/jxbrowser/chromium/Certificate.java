/*
 * Holds a certificate's details as plain immutable values: the constructor stores each argument
 * unchanged and the getters return them, so nothing is parsed, checked or computed here.
 */
package com.teamdev.jxbrowser.chromium;

/**
 * An X.509 certificate as reported by Chromium: subject, issuer, validity and the subject and
 * issuer lists, stored as they come.
 */
public class Certificate {
    private final String subjectName;
    private final String issuerName;
    /**
     * Stored as passed in; no check here ties it to the validFrom and validTo times below.
     */
    private final boolean valid;
    private final long validFrom;
    private final long validTo;
    /**
     * Both lists are kept as single strings exactly as given; they are not split into entries
     * here.
     */
    private final String issuerList;
    private final String subjectList;

    public Certificate(String subjectName, String issuerName, boolean valid, long validFrom,
                       long validTo, String issuerList, String subjectList) {
        this.subjectName = subjectName;
        this.issuerName = issuerName;
        this.valid = valid;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.issuerList = issuerList;
        this.subjectList = subjectList;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getIssuerName() {
        return issuerName;
    }

    public boolean isValid() {
        return valid;
    }

    public long getValidFrom() {
        return validFrom;
    }

    public long getValidTo() {
        return validTo;
    }

    public String getIssuerList() {
        return issuerList;
    }

    public String getSubjectList() {
        return subjectList;
    }
}
