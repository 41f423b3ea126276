package com.teamdev.jxbrowser.chromium.dom;

import java.util.List;

/**
 * A select element.
 */
public interface DOMSelectElement extends DOMElement {
    List<DOMOptionElement> getOptions();

    /**
     * With multiple set, several options may be selected, yet getValue still returns only the
     * first.
     */
    boolean isMultiple();

    void setMultiple(boolean multiple);

    /**
     * Returns the value of the first selected option.
     */
    String getValue();

    void setValue(String value);
}
