/*
 * Reads and sets whether an option element is selected.
 */
package com.teamdev.jxbrowser.chromium.dom;

/**
 * An option element.
 */
public interface DOMOptionElement extends DOMElement {
    boolean isSelected();

    void setSelected(boolean selected);
}
