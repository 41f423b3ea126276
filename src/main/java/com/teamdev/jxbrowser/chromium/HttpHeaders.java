package com.teamdev.jxbrowser.chromium;

import java.util.Map;

/**
 * HTTP headers with one value a name; names are case-insensitive.
 */
public interface HttpHeaders {
    /**
     * Holds one value per name, so a second value for the same name replaces the first.
     */
    void setHeader(String headerName, String headerValue);

    String removeHeader(String headerName);

    void removeAll();

    Map<String, String> getHeaders();

    boolean containsHeader(String headerName);

    String getHeader(String headerName);
}
