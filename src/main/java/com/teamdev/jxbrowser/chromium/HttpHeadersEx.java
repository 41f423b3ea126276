package com.teamdev.jxbrowser.chromium;

import java.util.List;
import java.util.Map;

/**
 * HTTP headers with all values of each name; names are case-insensitive.
 */
public interface HttpHeadersEx {
    void setHeader(String headerName, String headerValue);

    /**
     * Sets all values of a name at once, for headers that repeat.
     */
    void setHeaders(String headerName, List<String> headerValues);

    List<String> removeHeader(String headerName);

    void removeAll();

    Map<String, List<String>> getHeaders();

    boolean containsHeader(String headerName);

    /**
     * Returns the last value of the header, or {@code null} if there is none.
     */
    String getHeader(String headerName);

    /**
     * All values of the name, where getHeader gives only the last.
     */
    List<String> getHeaders(String headerName);
}
