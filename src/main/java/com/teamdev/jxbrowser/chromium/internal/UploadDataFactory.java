/*
 * Turns a raw request body and its Content-Type into the matching UploadData subtype, decoding
 * every non-binary body as UTF-8 before parsing it.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.BytesData;
import com.teamdev.jxbrowser.chromium.FormData;
import com.teamdev.jxbrowser.chromium.MultipartFormData;
import com.teamdev.jxbrowser.chromium.TextData;
import com.teamdev.jxbrowser.chromium.UploadData;
import com.teamdev.jxbrowser.chromium.UploadDataType;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public final class UploadDataFactory {
    public static UploadData create(String contentType, byte[] data, String filepath) throws UnsupportedEncodingException {
        UploadDataType type = UploadDataUtils.getDataTypeFromHeader(contentType);
        // Only a header that maps to BYTES skips decoding and keeps the raw array.
        if (type == UploadDataType.BYTES) {
            return new BytesData(data);
        }
        // A null content type maps to null, fails both checks below, and ends up as TextData.
        String strData = new String(data, "UTF-8");
        if (type == UploadDataType.FORM_URL_ENCODED) {
            PostDataParser dataParser = PostDataParserCreator.create(contentType);
            Map<String, List<String>> pairs = dataParser.parseData(strData);
            return new FormData(pairs);
        } else if (type == UploadDataType.MULTIPART_FORM_DATA) {
            PostDataParser dataParser = PostDataParserCreator.create(contentType);
            Map<String, List<String>> pairs = dataParser.parseData(strData);
            // Both maps are parsed from the same decoded body, and filepath is passed only to
            // parseFiles.
            Map<String, List<String>> files = dataParser.parseFiles(strData, filepath);
            return new MultipartFormData(pairs, files);
        } else {
            return new TextData(strData);
        }
    }
}
