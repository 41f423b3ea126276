/*
 * Holds HTTP headers as a case-insensitive, name-sorted map with exactly one string value per
 * name; setting a name again replaces its value. Every method that takes a name throws
 * IllegalArgumentException when the name is null or empty. buildFromString and
 * getStringRepresentation convert between this map and a CRLF-style header block. The block is
 * written with lines in sorted name order.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.HttpHeaders;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class HttpHeadersImpl implements HttpHeaders {
    private static final Pattern crlfPattern = Pattern.compile("\r\n");
    /**
     * Names that differ only in case share one entry, and the key keeps the spelling it was first
     * stored with.
     */
    private final Map<String, String> headers =
            new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    @Override
    public void setHeader(String headerName, String headerValue) {
        if ((headerName != null) && !headerName.isEmpty()) {
            if (headerValue == null) {
                throw new IllegalArgumentException("Header value cannot be null");
            }
            headers.put(headerName, headerValue);
        } else {
            throw new IllegalArgumentException("Header name cannot be null or empty.");
        }
    }

    @Override
    public String removeHeader(String headerName) {
        if ((headerName != null) && !headerName.isEmpty()) {
            return headers.remove(headerName);
        } else {
            throw new IllegalArgumentException("Header name cannot be null or empty.");
        }
    }

    @Override
    public void removeAll() {
        headers.clear();
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returned as a HashMap copy, so later changes to either map don't reach the other.
        // Lookups on the copy are case-sensitive.
        return new HashMap<String, String>(headers);
    }

    @Override
    public boolean containsHeader(String headerName) {
        if ((headerName != null) && !headerName.isEmpty()) {
            return headers.containsKey(headerName);
        } else {
            throw new IllegalArgumentException("Header name cannot be null or empty.");
        }
    }

    @Override
    public String getHeader(String headerName) {
        if ((headerName != null) && !headerName.isEmpty()) {
            // Null here means only that the name is absent, because setHeader refuses null values.
            return headers.get(headerName);
        } else {
            throw new IllegalArgumentException("Header name cannot be null or empty.");
        }
    }

    public String getStringRepresentation(String newLine) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.append(header.getKey()).append(": ").append(header.getValue()).append(newLine);
        }

        // Removes only the trailing separator. An empty map gives an empty string.
        int lastNewLineStartIndex = builder.lastIndexOf(newLine);

        if (lastNewLineStartIndex != -1) {
            builder.delete(lastNewLineStartIndex, lastNewLineStartIndex + newLine.length());
        }

        return builder.toString();
    }

    public static HttpHeadersImpl buildFromString(String headersString) {
        HttpHeadersImpl headers = new HttpHeadersImpl();
        String[] headerTokens = crlfPattern.split(headersString);
        for (String headerToken : headerTokens) {
            if (!headerToken.isEmpty()) {
                final int index = headerToken.indexOf(':');
                if (index == -1) {
                    continue;
                }
                final String headerName = headerToken.substring(0, index);
                // The value starts two characters past the colon, so "Host: a" gives "a". A
                // shorter remainder gives an empty value.
                final String headerValue =
                        (index + 2) >= headerToken.length() ? "" : headerToken.substring(index + 2);
                // A later line with the same name, in any letter case, overwrites the earlier
                // value. A line starting with ':' has an empty name, which makes this call throw.
                headers.setHeader(headerName, headerValue);
            }
        }
        return headers;
    }
}
