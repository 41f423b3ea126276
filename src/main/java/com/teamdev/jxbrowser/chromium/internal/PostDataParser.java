package com.teamdev.jxbrowser.chromium.internal;

import java.util.List;
import java.util.Map;

/**
 * Parses a form body into its pairs and its file pairs, each key with its list of values.
 */
public interface PostDataParser {

    /**
     * Values are lists because one key may appear several times.
     */
    Map<String, List<String>> parseData(String postData);

    Map<String, List<String>> parseFiles(String postData, String fileList);
}
