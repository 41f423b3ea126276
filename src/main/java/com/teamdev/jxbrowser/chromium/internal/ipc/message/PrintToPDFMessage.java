/*
 * Print-to-PDF request with no payload. It extends CommonMessage and carries only the inherited
 * type and uid.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class PrintToPDFMessage extends CommonMessage {

    public PrintToPDFMessage(int uid) {
        super(uid);
    }

    @Override
    public String toString() {
        return "PrintToPDFMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                '}';
    }
}
