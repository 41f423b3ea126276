/*
 * Stores HTTP headers as a case-insensitive, name-sorted map from each header name to an ordered
 * list of values, so one name can carry several values. Every method that takes a name throws
 * IllegalArgumentException when the name is null or empty. buildFromString parses a CRLF-separated
 * header block into an instance, and getStringRepresentation writes one back out with a line
 * separator chosen by the caller. Both go through the same sorted map, so output lines come out
 * ordered by name, not by input order.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.HttpHeadersEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class HttpHeadersExImpl implements HttpHeadersEx {
    /**
     * Compiled once and shared by all instances; it splits only on the two-character CRLF pair, so
     * a lone \r or \n stays inside a token.
     */
    private static final Pattern crlfPattern = Pattern.compile("\r\n");
    /**
     * CASE_INSENSITIVE_ORDER makes "Accept" and "accept" one key. On a repeated put the TreeMap
     * keeps the spelling stored first and swaps only the value list.
     */
    private final Map<String, LinkedList<String>> headers =
            new TreeMap<String, LinkedList<String>>(String.CASE_INSENSITIVE_ORDER);

    @Override
    public void setHeader(String headerName, String headerValue) {
        if ((headerName != null) && !headerName.isEmpty()) {
            if (headerValue == null) {
                throw new IllegalArgumentException("Header value cannot be null");
            }

            // Replaces any earlier values for the name with a one-element list instead of
            // appending to them.
            LinkedList<String> headerValues = new LinkedList<String>();
            headerValues.add(headerValue);

            headers.put(headerName, headerValues);
        } else {
            throw new IllegalArgumentException("Header name cannot be null or empty.");
        }
    }

    @Override
    public void setHeaders(String headerName, List<String> headerValues) {
        if ((headerName != null) && !headerName.isEmpty()) {
            if (headerValues == null) {
                throw new IllegalArgumentException("The headerValues parameter cannot be null");
            }
            // Copies the caller's list, so later changes to it don't reach the stored values. An
            // empty list leaves the name present but with no values.
            headers.put(headerName, new LinkedList<String>(headerValues));
        } else {
            throw new IllegalArgumentException("Header name cannot be null or empty.");
        }
    }

    @Override
    public List<String> removeHeader(String headerName) {
        if ((headerName != null) && !headerName.isEmpty()) {
            // Returns the removed value list, or null when the name was absent.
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
    public Map<String, List<String>> getHeaders() {
        // The copy is a HashMap, so lookups on it are case-sensitive and its key order is not the
        // sorted order. The value lists inside it are the stored lists themselves.
        return new HashMap<String, List<String>>(headers);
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
            if (containsHeader(headerName)) {
                // The last value wins when the header has several; none gives null.
                return headers.get(headerName).peekLast();
            }
        } else {
            throw new IllegalArgumentException("Header name cannot be null or empty.");
        }
        return null;
    }

    @Override
    public List<String> getHeaders(String headerName) {
        if ((headerName != null) && !headerName.isEmpty()) {
            if (containsHeader(headerName)) {
                // Returns the stored list itself, so adding to it changes the header. An absent
                // name yields a fresh empty list that is tied to nothing.
                return headers.get(headerName);
            }
        } else {
            throw new IllegalArgumentException("Header name cannot be null or empty.");
        }
        return new ArrayList<String>();
    }

    public String getStringRepresentation(String newLine) {
        StringBuilder builder = new StringBuilder();

        for (Map.Entry<String, LinkedList<String>> header : headers.entrySet()) {
            for (String headerValue : header.getValue()) {
                // Writes one "Name: value" line per value. For example, Accept with [a, b] and a
                // CRLF separator gives "Accept: a", then CRLF, then "Accept: b".
                builder.append(header.getKey()).append(": ").append(headerValue).append(newLine);
            }
        }

        // Strips only the separator after the final line. With no headers, lastIndexOf returns -1
        // and an empty string is returned.
        int lastNewLineStartIndex = builder.lastIndexOf(newLine);

        if (lastNewLineStartIndex != -1) {
            builder.delete(lastNewLineStartIndex, lastNewLineStartIndex + newLine.length());
        }

        return builder.toString();
    }

    public static HttpHeadersExImpl buildFromString(String headersString) {
        HttpHeadersExImpl headers = new HttpHeadersExImpl();
        String[] headerTokens = crlfPattern.split(headersString);
        for (String headerToken : headerTokens) {
            if (!headerToken.isEmpty()) {
                final int index = headerToken.indexOf(':');
                if (index == -1) {
                    continue;
                }
                final String headerName = headerToken.substring(0, index);
                // Drops the colon and the one character after it, so "Host: a" gives the name
                // "Host" and the value "a". A token that ends at the colon or one character past
                // it gets an empty value. The name is not trimmed, and a token starting with ':'
                // has an empty name, which makes setHeaders throw.
                final String headerValue =
                        (index + 2) >= headerToken.length() ? "" : headerToken.substring(index + 2);
                // Repeated lines with the same name, in any letter case, add to one list in input
                // order.
                if (!headers.containsHeader(headerName)) {
                    headers.setHeaders(headerName, new ArrayList<String>());
                }
                List<String> currentHeaderValues = headers.getHeaders(headerName);
                currentHeaderValues.add(headerValue);
                headers.setHeaders(headerName, currentHeaderValues);
            }
        }
        return headers;
    }
}
