/*
 * Serializes a map of form fields into an application/x-www-form-urlencoded string, UTF-8 encoding
 * each key and value and joining them as key=value pairs separated by '&'.
 */
package com.teamdev.jxbrowser.chromium.internal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class URLEncodedBuilder implements UploadDataBuilder {

    public URLEncodedBuilder() {
    }

    @Override
    public String buildKeyValues(Map<String, List<String>> data) {
        StringBuilder stringBuilder = new StringBuilder();
        Character dataSeparator = '&';
        Character keyValueSeparator = '=';
        for (Map.Entry<String, List<String>> keyValue : data.entrySet()) {
            try {
                String key = URLEncoder.encode(keyValue.getKey(), "UTF-8");

                List<String> values = keyValue.getValue();
                // A key with several values is repeated once per value, and a key with an empty
                // list writes nothing.
                for (String value : values) {
                    String encodedValue = URLEncoder.encode(value, "UTF-8");
                    stringBuilder.append(key);
                    stringBuilder.append(keyValueSeparator);
                    stringBuilder.append(encodedValue);
                    stringBuilder.append(dataSeparator);
                }
            } catch (UnsupportedEncodingException ignored) {
            }
        }

        // Every pair ends with '&', and URLEncoder escapes any '&' inside keys or values, so the
        // last '&' is always the trailing one. For example, {"a":["1","2"],"b c":["x"]} builds
        // "a=1&a=2&b+c=x&" and returns "a=1&a=2&b+c=x". An empty map returns "".
        String encodedData = stringBuilder.toString();
        if (encodedData.isEmpty()) {
            return encodedData;
        }
        int index = encodedData.lastIndexOf(dataSeparator);
        encodedData = encodedData.substring(0, index);
        return encodedData;
    }

    @Override
    public String buildKeyValues(Map<String, List<String>> keyValues, Map<String, List<String>> files) {
        return null;
    }

    @Override
    public String buildFileList(Map<String, List<String>> files) {
        return null;
    }
}
