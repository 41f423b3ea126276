package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Every field kind travels through the wire format and comes back with the message's type and uid.
 */
class MessageSerializerTest {

    private final MessageSerializer serializer = new MessageSerializer();

    @SuppressWarnings("unchecked")
    private <T extends Message> T roundTrip(T message) {
        byte[] bytes = serializer.serialize(message);
        // a message cut short is not taken for a whole one
        assertEquals(-1, serializer.getMessageSize(Arrays.copyOf(bytes, bytes.length - 1)));
        Message result = serializer.deserialize(bytes, serializer.getMessageSize(bytes));
        assertSame(message.getClass(), result.getClass());
        assertEquals(message.getType(), result.getType());
        assertEquals(message.getUID(), result.getUID());
        return (T) result;
    }

    @Test
    void eachFieldKindSurvives() {
        ForwardKeyboardMessage key = roundTrip(
                new ForwardKeyboardMessage(11, 2, 65, true, '\u00e9', 1700000000123L, -5));
        assertEquals(2, key.getEventType());
        assertEquals(65, key.getWindowsKeyCode());
        assertTrue(key.isSystemKey());
        assertEquals('\u00e9', key.getKeyChar());
        assertEquals(1700000000123L, key.getWhen());
        assertEquals(-5, key.getModifiers());

        byte[] post = {0, -1, 127, -128, 42};
        LoadURLMessage load = roundTrip(
                new LoadURLMessage(12, "https://b\u00fccher.example/\u65e5\u672c?q=\u20ac\ud83d\ude00", -1L, null, post));
        assertEquals("https://b\u00fccher.example/\u65e5\u672c?q=\u20ac\ud83d\ude00", load.getURL());
        assertEquals(-1L, load.getFrameId());
        // the wire has no null: a null String is written as length 0 and reads back empty
        assertEquals("", load.getExtraHeaders());
        assertArrayEquals(post, load.getPostData());

        // -2.75 is exact in binary, so it can be compared exactly.
        assertEquals(-2.75, roundTrip(new GetZoomLevelMessage(13, -2.75)).getZoomLevel());

        OnShowPopupWidgetMessage popup = roundTrip(
                new OnShowPopupWidgetMessage(Integer.MAX_VALUE, 3, new Rectangle(-4, 5, 640, 480)));
        assertEquals(3, popup.getChannelId());
        assertEquals(new Rectangle(-4, 5, 640, 480), popup.getPopupBounds());

        // the password travels, but a traced message does not show it
        CloseAuthDialogMessage auth = roundTrip(new CloseAuthDialogMessage(14, 1, 2, true, "ann", "s3cret"));
        assertEquals("s3cret", auth.getPassword());
        assertFalse(auth.toString().contains("s3cret"));
    }
}
