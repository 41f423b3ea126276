package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.internal.UploadDataUtils;

/**
 * Parameters of a URL request that is about to be started.
 */
public final class BeforeURLRequestParams extends RequestParams {
    /**
     * This field is not final, because a handler may replace the upload data through
     * setUploadData.
     */
    private UploadData uploadData;

    public BeforeURLRequestParams(long requestId, String url, String method, UploadData uploadData) {
        super(requestId, url, method);
        this.uploadData = uploadData;
    }

    /**
     * Sets the URL.
     *
     * @param url the new url
     */
    @Override
    public final void setURL(String url){
        // This override only forwards to the superclass, which makes setURL part of this class's
        // public contract.
        super.setURL(url);
    }

    /**
     * Gets a copy of the upload data.
     *
     * @return the upload data
     */
    public final UploadData getUploadData() {
        // Each call returns a fresh copy, so changing the result does not affect the stored data;
        // use setUploadData to replace it.
        return UploadDataUtils.copy(uploadData);
    }

    /**
     * Sets the upload data.
     *
     * @param uploadData the upload data
     */
    public final void setUploadData(UploadData uploadData) {
        this.uploadData = uploadData;
    }
}
