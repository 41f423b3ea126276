/*
 * Helpers for upload bodies: classifying Content-Type headers, reading or generating multipart
 * boundaries, comparing key-value maps, and converting between those maps and FormData objects.
 * Maps built here are TreeMaps holding new ArrayLists. initializeFormData clears its target before
 * filling it. A build-then-initialize round trip, as in copy, therefore yields a new form object
 * with exactly the source's pairs and files.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.BytesData;
import com.teamdev.jxbrowser.chromium.FormData;
import com.teamdev.jxbrowser.chromium.MultipartFormData;
import com.teamdev.jxbrowser.chromium.TextData;
import com.teamdev.jxbrowser.chromium.UploadData;
import com.teamdev.jxbrowser.chromium.UploadDataType;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

public class UploadDataUtils {
    /**
     * Table of 64 characters, one for each index that nextInt(64) in generateUniqueBoundary can
     * return.
     */
    private static final int[] alphabet = new int[] {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
            'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
            'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd',
            'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
            'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x',
            'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B',};

    /**
     * Matching is by substring, and the checks run in order: urlencoded first, then multipart,
     * then plain. Any other non-null header maps to BYTES. Only "text/plain" maps to PLAIN_TEXT.
     */
    public static UploadDataType getDataTypeFromHeader(String contentTypeHeader) {
        // A null header returns null rather than BYTES.
        if (contentTypeHeader == null) {
            return null;
        }
        if (contentTypeHeader.contains("application/x-www-form-urlencoded")) {
            return UploadDataType.FORM_URL_ENCODED;
        } else if (contentTypeHeader.contains("multipart/form-data")) {
            return UploadDataType.MULTIPART_FORM_DATA;
        } else if (contentTypeHeader.contains("text/plain")) {
            return UploadDataType.PLAIN_TEXT;
        }
        return UploadDataType.BYTES;
    }

    public static String getBoundaryFromContentHeader(String contentType) {
        UploadDataType type = getDataTypeFromHeader(contentType);
        if (type == UploadDataType.MULTIPART_FORM_DATA) {
            String boundaryStr = "boundary=";
            int start = contentType.indexOf(boundaryStr);
            // The boundary is everything after "boundary=" to the end of the header, so
            // "multipart/form-data; boundary=abc" gives "abc". Any non-multipart header returns
            // null.
            return contentType.substring(start + boundaryStr.length());
        }
        return null;
    }

    public static boolean isKeyValuePairsEquals(Map<String, List<String>> first,
                                                Map<String, List<String>> second) {
        // Equal sizes, together with every key of first being present in second, mean both maps
        // have the same key set.
        if (first.size() != second.size()) {
            return false;
        }

        for (Map.Entry<String, List<String>> entry : first.entrySet()) {
            String key = entry.getKey();
            if (second.containsKey(key)) {
                List<String> firstValue = entry.getValue();
                List<String> secondValue = second.get(key);
                // Values are compared as sets in both directions, so order and repeat counts are
                // ignored: ["a","a","b"] counts as equal to ["b","a"].
                boolean firstHasAll = firstValue.containsAll(secondValue);
                boolean secondHasAll = secondValue.containsAll(firstValue);
                if (!firstHasAll || !secondHasAll) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    public static String generateUniqueBoundary() {
        // A SecureRandom source makes each boundary unpredictable.
        Random rand = new SecureRandom();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("----WebKitFormBoundary");
        // Sixteen random characters after the 22-character prefix give a 38-character boundary.
        int length = 16;
        for (int i = 0; i < length; i++) {
            int random = rand.nextInt(64);
            stringBuilder.append((char) alphabet[random]);
        }
        return stringBuilder.toString();
    }

    public static void initializeFormData(FormData formData, Map<String, List<String>> data) {
        // Clearing first leaves formData holding exactly the map's pairs, with nothing left over
        // from before.
        formData.removeAllPairs();
        for (Map.Entry<String, List<String>> entry : data.entrySet()) {
            List<String> value = entry.getValue();
            formData.setPair(entry.getKey(), value.toArray(new String[value.size()]));
        }
    }

    public static void initializeFormData(MultipartFormData formData, Map<String, List<String>> keyValues,
                                          Map<String, List<String>> filePairs) {
        // Only file pairs are cleared here, because the delegated call clears the plain pairs.
        // Delegation compiles because MultipartFormData is a FormData.
        formData.removeAllFilePairs();
        initializeFormData(formData, keyValues);
        for (Map.Entry<String, List<String>> entry : filePairs.entrySet()) {
            List<String> value = entry.getValue();
            formData.setFilePair(entry.getKey(), value.toArray(new String[value.size()]));
        }
    }

    public static Map<String, List<String>> buildKeyValuesMap(FormData formData) {
        Map<String, List<String>> data = new TreeMap<String, List<String>>();
        Set<String> keys = formData.getPairKeys();
        for (String key : keys) {
            // The new ArrayList keeps the map's lists separate from the collection that formData
            // returns.
            List<String> values = new ArrayList<String>(formData.getPairValues(key));
            data.put(key, values);
        }
        return data;
    }

    public static Map<String, List<String>> buildFilesMap(MultipartFormData multipartFormData) {
        Map<String, List<String>> files = new TreeMap<String, List<String>>();
        Set<String> fileKeys = multipartFormData.getFileKeys();
        for (String key : fileKeys) {
            List<String> values = new ArrayList<String>(multipartFormData.getFiles(key));
            files.put(key, values);
        }
        return files;
    }

    public static UploadData copy(UploadData uploadData) {
        // MultipartFormData must be tested before FormData. It is also a FormData, so checking
        // FormData first would copy it without its files.
        if (uploadData instanceof MultipartFormData) {
            MultipartFormData formData = new MultipartFormData();
            initializeFormData(formData, buildKeyValuesMap((MultipartFormData)uploadData), buildFilesMap((MultipartFormData)uploadData));
            return formData;
        } else if (uploadData instanceof FormData) {
            FormData formData = new FormData();
            initializeFormData(formData, buildKeyValuesMap((FormData)uploadData));
            return formData;
        } else if (uploadData instanceof TextData) {
            return new TextData(((TextData)uploadData).getText());
        } else if (uploadData instanceof BytesData) {
            return new BytesData(((BytesData)uploadData).getData());
        }
        // A null argument and any other UploadData subtype both return null.
        return null;
    }
}
