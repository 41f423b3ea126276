/*
 * Contract for turning maps of form keys to values, and of keys to file lists, into the body
 * string of an upload.
 */
package com.teamdev.jxbrowser.chromium.internal;

import java.util.List;
import java.util.Map;

public interface UploadDataBuilder {
    String buildKeyValues(Map<String, List<String>> data);
    String buildKeyValues(Map<String, List<String>> keyValues, Map<String, List<String>> files);
    String buildFileList(Map<String, List<String>> files);
}
