/*
 * Converts cookies to and from a line-based text form in which each cookie is one line of eight
 * "key:value" fields in a fixed order, separated by semicolons. getCookieStringPresentation writes
 * one such line ending in ";\n", and parseCookiesString splits text into lines and then into
 * fields and rebuilds each cookie. The parser reads fields by position rather than by key, so both
 * methods must keep the same field order.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.Cookie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Parses and builds string representation of cookies.
 *
 */
public final class CookieParser {
    /**
     * The alternation tries "; " before ";", so the space after each separator is consumed too. A
     * line's trailing ";" leaves an empty last piece, which String.split drops, so a written line
     * yields exactly eight fields.
     */
    private static final Pattern cookieSplitPattern = Pattern.compile("; |;");

    /**
     * Restores collection of cookies from string representation.
     *
     * @param cookiesString string representation of collection of cookies
     * @return collection of cookies
     */
    public static List<Cookie> parseCookiesString(String cookiesString) {
        // StringTokenizer skips empty tokens, so blank lines are ignored and an empty input string
        // gives an empty list.
        StringTokenizer tokenizer =
                new StringTokenizer(cookiesString, "\n");
        List<String> cookiesStrings = new ArrayList<String>();
        while (tokenizer.hasMoreTokens()) {
            cookiesStrings.add(tokenizer.nextToken());
        }
        List<Cookie> result = new ArrayList<Cookie>();
        for (String cookieString : cookiesStrings) {
            // For "name:a; value:b; domain:d; path:/; expiration:9; creation:1; secure:0;
            // httponly:1;" this yields eight fields, "name:a" through "httponly:1".
            String[] fields = cookieSplitPattern.split(cookieString);
            Map<String, String> valueMap = new HashMap<String, String>();
            // Each prefix is cut off by its length alone and its text is never checked, so a field
            // in the wrong position is read under the wrong key.
            valueMap.put("name:", fields[0].substring("name:".length()));
            valueMap.put("value:", fields[1].substring("value:".length()));
            valueMap.put("domain:", fields[2].substring("domain:".length()));
            valueMap.put("path:", fields[3].substring("path:".length()));
            valueMap.put("expiration:",
                         fields[4].substring("expiration:".length()));
            valueMap.put("creation:", fields[5].substring("creation:".length()));
            valueMap.put("secure:", fields[6].substring("secure:".length()));
            valueMap.put("httponly:", fields[7].substring("httponly:".length()));
            String name = valueMap.get("name:");
            String value = valueMap.get("value:");
            String domain = valueMap.get("domain:");
            String path = valueMap.get("path:");
            // Long.valueOf throws NumberFormatException for a non-numeric time, which ends the
            // whole parse.
            long expirationTime = Long.valueOf(valueMap.get("expiration:"));
            long creationTime = Long.valueOf(valueMap.get("creation:"));
            // Only the exact text "1" means true; any other value gives false.
            boolean secure = valueMap.get("secure:").equals("1");
            boolean httpOnly = valueMap.get("httponly:").equals("1");

            // CookieImpl.create takes creation time before expiration time, the reverse of their
            // order in the text form.
            result.add(CookieImpl.create(name, value, domain, path, creationTime,
                                         expirationTime, secure, httpOnly));
        }
        return result;
    }

    /**
     * Builds string representation of a cookie.
     *
     * @param cookie instance of Cookie class
     * @return string representation
     */
    public static String getCookieStringPresentation(Cookie cookie) {
        StringBuilder sb = new StringBuilder();
        sb.append("name:");
        sb.append(cookie.getName());
        sb.append("; ");
        sb.append("value:");
        sb.append(cookie.getValue());
        sb.append("; ");
        sb.append("domain:");
        sb.append(cookie.getDomain());
        sb.append("; ");
        sb.append("path:");
        sb.append(cookie.getPath());
        sb.append("; ");
        sb.append("expiration:");
        sb.append(cookie.getExpirationTime());
        sb.append("; ");
        sb.append("creation:");
        sb.append(cookie.getCreationTime());
        sb.append("; ");
        sb.append("secure:");
        sb.append(cookie.isSecure() ? "1" : "0");
        sb.append("; ");
        sb.append("httponly:");
        sb.append(cookie.isHTTPOnly() ? "1" : "0");
        // Ending each cookie with a newline lets several results be joined and passed straight to
        // parseCookiesString.
        sb.append(";\n");
        return sb.toString();
    }
}
