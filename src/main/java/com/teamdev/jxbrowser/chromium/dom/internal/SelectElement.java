/*
 * Exposes a select element's options and its multiple flag. Each call posts a DOMSelectMessage
 * whose flag picks the operation. The string and boolean arguments carry only what that operation
 * uses.
 */
package com.teamdev.jxbrowser.chromium.dom.internal;

import com.teamdev.jxbrowser.chromium.dom.DOMOptionElement;
import com.teamdev.jxbrowser.chromium.dom.DOMSelectElement;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.DOMSelectMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;

import java.util.List;

public class SelectElement extends FormControlElement implements DOMSelectElement {

  public SelectElement(long ptr, DOMFactory factory, DOMContext context) {
    super(ptr, factory, context);
  }

  @Override
  public synchronized List<DOMOptionElement> getOptions() {
    DOMSelectMessage m = post(new DOMSelectMessage(MessageUIDGenerator.generate(),
        DOMSelectMessage.Flag.GET_OPTIONS, getPtr(), "", false));
    // The options come back as ';'-separated node descriptions, which the factory turns into
    // option nodes.
    return getFactory().createNodes(NodeInfo.getNodeInfos(m.getOptions()));
  }

  @Override
  public synchronized boolean isMultiple() {
    DOMSelectMessage m = post(new DOMSelectMessage(MessageUIDGenerator.generate(),
        DOMSelectMessage.Flag.GET_MULTIPLE, getPtr(), "", false));
    return m.isMultiple();
  }

  @Override
  public synchronized void setMultiple(boolean multiple) {
    // Posted, but the reply is not read. The boolean argument carries the new multiple value.
    post(new DOMSelectMessage(MessageUIDGenerator.generate(),
        DOMSelectMessage.Flag.SET_MULTIPLE, getPtr(), "", multiple));
  }
}
