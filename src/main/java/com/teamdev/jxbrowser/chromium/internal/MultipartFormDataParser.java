package com.teamdev.jxbrowser.chromium.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class MultipartFormDataParser implements PostDataParser {
    private final String closingBoundary;
    private final String boundary;

    public MultipartFormDataParser(String boundary) {
        this.boundary = boundary;
        // The closing part as split by findNextPart, e.g. boundary "X" gives "X--\r\n". Input
        // without a final CRLF is never matched.
        closingBoundary = boundary + "--" + CRLF;
    }

    public Map<String, List<String>> parseData(String postData) {
        final Map<String, List<String>> dataMap = new HashMap<String, List<String>>();

        String part = findNextPart(postData);
        // Each part is the text from one boundary up to the next. The loop ends at the closing
        // part or when no boundary is found.
        while (part != null && !part.equals(closingBoundary)) {
            // If current part is not a file.
            final String key = getFieldName(part);
            if (!isFilePart(part) && !key.isEmpty()) {
                String value = "";
                // Fill data map with [key, value] pair.
                int headerBlockEnd = part.indexOf(CRLF + CRLF);
                if (headerBlockEnd != -1) {
                    // The length of CRLF + CRLF string.
                    final int length = 4;
                    final int headerBlockAndDelimiterLength = headerBlockEnd + length;
                    // Only the CRLF before the next boundary is removed; line breaks inside the
                    // value stay.
                    value = part.substring(headerBlockAndDelimiterLength)
                            .replaceFirst(CRLF + "\\z", "");
                }

                final List<String> listOfStrings = dataMap.get(key);
                if (listOfStrings != null) {
                    final List<String> newListOfStrings = new ArrayList<String>(listOfStrings);
                    newListOfStrings.add(value);
                    dataMap.put(key, newListOfStrings);
                } else {
                    // Arrays.asList is fixed-size, so duplicate keys are handled by copying into a
                    // new ArrayList rather than adding in place.
                    dataMap.put(key, Arrays.asList(value));
                }
            }

            int partLength = part.length();
            postData = postData.substring(partLength);
            part = findNextPart(postData);
        }

        // Malformed input, meaning the closing boundary is never reached, discards everything
        // parsed so far and returns an empty map.
        if (part == null) {
            dataMap.clear();
        }

        return dataMap;
    }

    public Map<String, List<String>> parseFiles(String postData, String fileList) {
        final Map<String, List<String>> fileMap = new HashMap<String, List<String>>();
        final String separator = ";";
        final StringTokenizer tokenizer = new StringTokenizer(fileList, separator);

        String part = findNextPart(postData);
        while (part != null && !part.equals(closingBoundary)) {
            // If current part is a file.
            final String key = getFieldName(part);
            if (isFilePart(part)) {
                String fileName = "";
                // File names are paired with file parts in order; once the list runs out, the
                // remaining files get "".
                if (tokenizer.hasMoreTokens()) {
                    fileName = tokenizer.nextToken();
                }

                if (!key.isEmpty()) {
                    final List<String> listOfStrings = fileMap.get(key);
                    if (listOfStrings != null) {
                        final List<String> newListOfStrings = new ArrayList<String>(listOfStrings);
                        newListOfStrings.add(fileName);
                        fileMap.put(key, newListOfStrings);
                    } else {
                        fileMap.put(key, Arrays.asList(fileName));
                    }
                }
            }
            int partLength = part.length();
            postData = postData.substring(partLength);
            part = findNextPart(postData);
        }

        if (part == null) {
            fileMap.clear();
        }

        return fileMap;
    }


    private String findNextPart(String data) {
        // The search starts past the boundary at the head of data, so the part returned runs from
        // this boundary up to, but not including, the next one.
        int nextBoundaryIndex = data.indexOf(boundary, boundary.length());
        if (nextBoundaryIndex != -1) {
            return data.substring(0, nextBoundaryIndex);
        }
        if (data.equals(closingBoundary)) {
            return closingBoundary;
        }
        // Neither a next boundary nor the closing boundary was found.
        return null;
    }

    private static boolean isFilePart(String part) {
        String headerBlock = getHeaderBlock(part);
        if (headerBlock != null) {
            return (headerBlock.contains(" filename=\"")) &&
                    headerBlock.contains("Content-Type:");
        }
        return false;
    }

    /**
     * Finds CRLF + CRLF string and returns header block.
     *
     * @return Portion of string s containing header block data,
     * if no CRLF + CRLF is found returns null.
     */
    private static String getHeaderBlock(String part) {
        final String delimiter = CRLF + CRLF;
        // The headers end at the first blank line; a value may hold CRLF CRLF itself.
        int end = part.indexOf(delimiter);
        if (end != -1) {
            return part.substring(0, end);
        }
        // CRLF + CRLF was not found.
        // It means part doesn't have header block.
        return null;
    }

    private static String getFieldName(String part) {
        String headerBlock = getHeaderBlock(part);
        String fieldName = "";
        if (headerBlock != null) {
            final String nameAttribute = " name=\"";
            // If " name=\"" is missing, indexOf returns -1, start becomes 6, and the substring is
            // taken from an unrelated position or throws.
            int start = headerBlock.indexOf(nameAttribute);
            final int length = nameAttribute.length();
            start += length;
            int end = headerBlock.indexOf('\"', start);

            fieldName = part.substring(start, end);
        }

        return fieldName; // May be empty.
    }

    private static final String CRLF = "\r\n";

}
