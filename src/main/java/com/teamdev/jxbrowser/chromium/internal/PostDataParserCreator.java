/*
 * Chooses a POST body parser from the content header. Multipart form data gets a multipart parser,
 * URL-encoded form data gets the URL-encoded parser, and any other type returns null, which
 * callers must handle.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.UploadDataType;

public class PostDataParserCreator {

  public static PostDataParser create(final String contentHeader) {
    final UploadDataType dataType;
    if ((dataType = UploadDataUtils.getDataTypeFromHeader(contentHeader)) ==
        UploadDataType.MULTIPART_FORM_DATA) {
      // Multipart bodies mark each part with two hyphens followed by the boundary value from the
      // header, so a boundary of abc becomes "--abc".
      final String boundary =
          new StringBuilder("--")
              .append(UploadDataUtils.getBoundaryFromContentHeader(contentHeader))
              .toString();
      return new MultipartFormDataParser(boundary);
    } else if (dataType == UploadDataType.FORM_URL_ENCODED) {
      return new URLEncodedDataParser();
    }
    return null;
  }

}
