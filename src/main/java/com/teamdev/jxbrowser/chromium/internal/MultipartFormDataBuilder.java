/*
 * Builds a multipart/form-data body from field maps, using the boundary given at construction, and
 * also builds a ';'-joined list of file names. Each part is written with a leading CRLF. The
 * closing delimiter is then appended and the first CRLF removed, so the body begins directly with
 * the first delimiter.
 */
package com.teamdev.jxbrowser.chromium.internal;

import java.util.List;
import java.util.Map;

public class MultipartFormDataBuilder implements UploadDataBuilder {
    private final String boundary;

    public MultipartFormDataBuilder(String boundary) {
        this.boundary = boundary;
    }

    /**
     * For boundary "b" and {k: [v]} the result is --b, CRLF, Content-Disposition: form-data;
     * name="k", CRLF, CRLF, v, CRLF, --b--. An empty map yields just --b--. Parts follow the map's
     * iteration order, with one part per value.
     */
    public String buildKeyValues(Map<String, List<String>> values) {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, List<String>> entry : values.entrySet()) {
            for (String strValue : entry.getValue()) {
                appendPart(entry.getKey(), strValue, result);
            }
        }

        result.append(CRLF);
        result.append(HYPHEN).append(HYPHEN).append(boundary).append(HYPHEN).append(HYPHEN);
        // Removing the leading CRLF leaves no blank line before the first delimiter.
        result.delete(0, CRLF.length());
        return result.toString();
    }

    public String buildKeyValues(Map<String, List<String>> keyValues,
                                 Map<String, List<String>> inputFields) {
        final StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, List<String>> entry : keyValues.entrySet()) {
            for (String strValue : entry.getValue()) {
                appendPart(entry.getKey(), strValue, builder);
            }
        }

        // File parts are written only after all plain fields.
        for (Map.Entry<String, List<String>> entry : inputFields.entrySet()) {
            for (String fileName : entry.getValue()) {
                appendFile(entry.getKey(), fileName, builder);
            }
        }

        builder.append(CRLF).append(HYPHEN).append(HYPHEN).append(boundary);
        builder.append(HYPHEN).append(HYPHEN);
        builder.delete(0, CRLF.length());
        return builder.toString();
    }

    private void appendPart(String key, String value, StringBuilder builder) {
        builder.append(CRLF);
        builder.append(HYPHEN).append(HYPHEN).append(boundary);
        builder.append(CRLF);
        builder.append("Content-Disposition: form-data; name=\"");
        builder.append(key).append('"');
        builder.append(CRLF).append(CRLF);
        builder.append(value);
    }

    private void appendFile(String key, String fileName, StringBuilder builder) {
        // An entry with an empty key writes nothing. Only the part headers are written: no file
        // bytes are added, and the Content-Type header is left empty.
        if (!key.isEmpty()) {
            builder.append(CRLF);
            builder.append(HYPHEN).append(HYPHEN).append(boundary);
            builder.append(CRLF);
            builder.append("Content-Disposition: form-data; name=\"").append(key).append('"')
                    .append(';');

            builder.append(" filename=\"");
            builder.append(fileName).append('"');
            builder.append(CRLF);
            builder.append("Content-Type: ");
            builder.append(CRLF).append(CRLF);
        }
    }

    public String buildFileList(Map<String, List<String>> fileValues) {
        // Every file name, including the last, is followed by ";", and names with an empty key
        // are dropped.
        final String separator = ";";
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, List<String>> pair : fileValues.entrySet()) {
            final String key = pair.getKey();
            final List<String> list = pair.getValue();

            if (!key.isEmpty()) {
                // For {f: [a.txt, b.txt]} this gives "a.txt;b.txt;", which
                // MultipartFormDataParser.parseFiles splits back apart on ';'.
                for (String fileName : list) {
                    builder.append(fileName);
                    builder.append(separator);
                }
            }
        }
        return builder.toString();
    }

    /**
     * CRLF separates lines, and two HYPHENs form the "--" before the boundary and the "--" that
     * ends the closing delimiter.
     */
    private static final String CRLF = "\r\n";
    private static final String HYPHEN = "-";
}
