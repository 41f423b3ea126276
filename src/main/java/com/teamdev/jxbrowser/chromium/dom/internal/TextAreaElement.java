package com.teamdev.jxbrowser.chromium.dom.internal;

import com.teamdev.jxbrowser.chromium.dom.DOMTextAreaElement;

/**
 * A form control element for text areas that adds nothing to FormControlElement.
 */
public class TextAreaElement extends FormControlElement implements DOMTextAreaElement {

  public TextAreaElement(long ptr, DOMFactory factory, DOMContext context) {
    super(ptr, factory, context);
  }
}
