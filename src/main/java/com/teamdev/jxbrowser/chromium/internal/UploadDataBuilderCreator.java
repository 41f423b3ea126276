/*
 * Chooses the body builder for a requested upload type and makes the request's Content-Type header
 * agree with it. The header is rewritten only when its current value, or its absence, maps to a
 * different type.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.HttpHeadersEx;
import com.teamdev.jxbrowser.chromium.UploadDataType;

public class UploadDataBuilderCreator {

    public static UploadDataBuilder create(UploadDataType type, HttpHeadersEx headersEx) {
        String contentType = headersEx.getHeader("Content-Type");
        UploadDataType dataType = UploadDataUtils.getDataTypeFromHeader(contentType);
        String boundary = null;

        // An existing multipart header keeps its boundary. Otherwise a fresh boundary is generated
        // and written into a new header, so the builder and the header share it.
        if (type == UploadDataType.MULTIPART_FORM_DATA) {
            if (dataType == type) {
                boundary = UploadDataUtils.getBoundaryFromContentHeader(contentType);
            } else {
                boundary = UploadDataUtils.generateUniqueBoundary();
                contentType = "multipart/form-data; boundary=" + boundary;
                headersEx.setHeader("Content-Type", contentType);
            }
            return new MultipartFormDataBuilder(boundary);
        } else if (type == UploadDataType.FORM_URL_ENCODED) {
            if (dataType != type) {
                headersEx.setHeader("Content-Type", "application/x-www-form-urlencoded");
            }
            return new URLEncodedBuilder();
        } else {
            // Every other requested type, BYTES included, gets "text/plain" unless the header
            // already maps to that type, and no builder is returned.
            if (dataType != type) {
                headersEx.setHeader("Content-Type", "text/plain");
            }
        }
        return null;
    }
}
