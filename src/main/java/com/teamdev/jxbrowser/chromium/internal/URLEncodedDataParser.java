/*
 * Parses an application/x-www-form-urlencoded string back into a map sorted by key, from each
 * UTF-8 decoded key to its decoded values in order of appearance. The input is split on '&' first,
 * and then each token is split at its first '='.
 */
package com.teamdev.jxbrowser.chromium.internal;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class URLEncodedDataParser implements PostDataParser {

    public URLEncodedDataParser() {
    }

    @Override
    public Map<String, List<String>> parseData(String encodedData) {
        Map<String, List<String>> data = new TreeMap<String, List<String>>();

        // StringTokenizer skips empty tokens, so "a=1&&b=2" gives two pairs.
        StringTokenizer stringTokenizer = new StringTokenizer(encodedData, "&");
        while (stringTokenizer.hasMoreTokens()) {
            String stringToken = stringTokenizer.nextToken();
            String key = parseKey(stringToken);
            String value = parseValue(stringToken);

            List<String> values = data.get(key);
            if (values != null) {
                // Arrays.asList returns a fixed-size list, so a repeated key copies its values
                // into a new ArrayList before appending. For example, "a=1&a=2" ends as {"a":
                // ["1","2"]}.
                List<String> newValues = new ArrayList<String>(values);
                newValues.add(value);
                data.put(key, newValues);
            } else {
                data.put(key, Arrays.asList(value));
            }
        }
        return data;
    }

    private static String parseKey(String data) {
        String key = "";
        // A token without '=' yields key "" here and value "" in parseValue, so "flag" is stored
        // under the empty key with an empty value.
        int index = data.indexOf('=');
        if (index != -1) {
            String encodedKey = data.substring(0, index);
            try {
                key = URLDecoder.decode(encodedKey, "UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        return key;
    }

    private static String parseValue(String data) {
        String value = "";

        int index = data.indexOf('=');
        if (index != -1) {
            // Only the first '=' splits the token, so "k=a=b" decodes to key "k" and value "a=b".
            String encodedValue = data.substring(index + 1);
            try {
                value = URLDecoder.decode(encodedValue, "UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        return value;
    }

    @Override
    public Map<String, List<String>> parseFiles(String filenames, String filepath) {
        return new HashMap<String, List<String>>();
    }
}
