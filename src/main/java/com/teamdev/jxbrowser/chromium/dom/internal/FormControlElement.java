/*
 * Adds value access for form controls. getValue posts a GET_VALUE message with an empty value and
 * reads the reply's value. setValue posts SET_VALUE carrying the new value and does not read the
 * reply.
 */
package com.teamdev.jxbrowser.chromium.dom.internal;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.DOMFormControlMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;

/**
 * A form control element (select, textarea): its value.
 */
public class FormControlElement extends Element {

  public FormControlElement(long ptr, DOMFactory factory, DOMContext context) {
    super(ptr, factory, context);
  }

  public synchronized String getValue() {
    DOMFormControlMessage m = post(new DOMFormControlMessage(MessageUIDGenerator.generate(),
        DOMFormControlMessage.Flag.GET_VALUE, getPtr(), ""));
    return m.getValue();
  }

  public synchronized void setValue(String value) {
    post(new DOMFormControlMessage(MessageUIDGenerator.generate(),
        DOMFormControlMessage.Flag.SET_VALUE, getPtr(), value));
  }
}
