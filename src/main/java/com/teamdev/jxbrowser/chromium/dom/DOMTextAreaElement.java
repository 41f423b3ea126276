/*
 * Reads and sets the current value of a textarea element.
 */
package com.teamdev.jxbrowser.chromium.dom;

/**
 * A textarea element.
 */
public interface DOMTextAreaElement extends DOMElement {
    String getValue();

    void setValue(String value);
}
