package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.Certificate;

import java.util.ArrayList;
import java.util.List;

public class CertificateFactory {
    /**
     * @param certificateStr - The certificates as string.
     * @return - An instance of Certificate class, or {@code null} if there is none
     */
    public static Certificate certificateFromString(String certificateStr) {
        // Returns null only when the string has no full record, e.g. "x" with no comma.
        List<Certificate> certificates = certificatesFromString(certificateStr);
        return certificates.isEmpty() ? null : certificates.get(0);
    }

    /**
     * @param certificateStr The certificates as string.
     * @return A List with Certificate instances.
     */
    public static List<Certificate> certificatesFromString(String certificateStr) {
        // Each certificate is seven comma-separated tokens: subject, issuer, validity flag,
        // valid from, valid to, subject list and issuer list.

        // Check the arguments validity.
        if (certificateStr == null || certificateStr.isEmpty()) {
            throw new IllegalArgumentException("The certificateStr cannot be null or empty.");
        }

        // The -1 limit keeps trailing empty tokens. Each record ends with a comma, so n records
        // give 7n+1 tokens, the last one empty. For example "s,i,1,10,20,sl,il," gives 8 tokens
        // and one certificate.
        String[] tokens = certificateStr.split(",", -1);
        int lastTokenIndex = tokens.length - 1;
        if (lastTokenIndex % 7 != 0) {
            throw new IllegalArgumentException("The certificateStr contains wrong token count.");
        }

        List<Certificate> certificateList = new ArrayList<Certificate>();
        // The last token, after the final comma, is never read.
        for (int i = 0; i < lastTokenIndex; i+= 7) {
            String subject = tokens[i];
            String issuer = tokens[i + 1];
            // Only the exact string "1" means valid. Anything else is false.
            boolean valid = tokens[i + 2].equals("1");
            // Non-numeric time tokens throw NumberFormatException out of this method.
            long validFrom = Long.valueOf(tokens[i + 3]);
            long validTo = Long.valueOf(tokens[i + 4]);
            String subjectList = tokens[i + 5];
            String issuerList = tokens[i + 6];

            certificateList.add(new Certificate(subject,
                                                issuer,
                                                valid,
                                                validFrom,
                                                validTo,
                                                issuerList,
                                                subjectList));
        }
        return certificateList;
    }
}
