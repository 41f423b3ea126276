/*
 * Parses the connection hello "cid:N,type:T[,bid:N]" into a channel id, a ChannelType and a
 * browser id; any malformed hello gives null.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class SocketInfoTest {

    @Test
    void helloNamesChannelTypeAndBrowser() {
        SocketInfo info = SocketInfo.create("cid:5,type:Browser,bid:7");
        assertEquals(5, info.getChannelId());
        assertEquals(ChannelType.Browser, info.getChannelType());
        assertEquals(7, info.getBrowserId());

        // Without a bid entry the browser id is UNKNOWN_ID.
        assertEquals(SocketInfo.UNKNOWN_ID, SocketInfo.create("cid:1,type:Main").getBrowserId());
    }

    @Test
    void badHelloGivesNoInfo() {
        assertNull(SocketInfo.create(""));
        assertNull(SocketInfo.create("cid:5"));
        assertNull(SocketInfo.create("cid:5,type"));
        assertNull(SocketInfo.create("cid:x,type:Main"));
        // A type with no ChannelType constant, or an empty number, makes the hello invalid.
        assertNull(SocketInfo.create("cid:5,type:Tab"));
        assertNull(SocketInfo.create("cid:5,type:Render,bid:"));
    }
}
