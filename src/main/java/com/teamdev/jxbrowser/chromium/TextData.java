/*
 * Plain-text upload payload whose string can be replaced after construction; getType reports
 * PLAIN_TEXT whatever the text holds.
 */
package com.teamdev.jxbrowser.chromium;

public class TextData implements UploadData {

    private String text;


    public TextData(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public UploadDataType getType() {
        return UploadDataType.PLAIN_TEXT;
    }
}
