/*
 * Reads and sets an option element's selected state through DOMOptionMessage. isSelected posts and
 * reads the reply, while setSelected only sends.
 */
package com.teamdev.jxbrowser.chromium.dom.internal;

import com.teamdev.jxbrowser.chromium.dom.DOMOptionElement;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.DOMOptionMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;

public class OptionElement extends Element implements DOMOptionElement {

  public OptionElement(long ptr, DOMFactory factory, DOMContext context) {
    super(ptr, factory, context);
  }

  @Override
  public boolean isSelected() {
    DOMOptionMessage m = post(new DOMOptionMessage(MessageUIDGenerator.generate(),
        getPtr(), false, DOMOptionMessage.Flag.GET_SELECTED));
    return m.isSelected();
  }

  @Override
  public void setSelected(boolean selected) {
    send(new DOMOptionMessage(MessageUIDGenerator.generate(),
        getPtr(), selected, DOMOptionMessage.Flag.SET_SELECTED));
  }
}
