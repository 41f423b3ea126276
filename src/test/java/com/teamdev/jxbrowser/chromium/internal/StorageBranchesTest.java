/*
 * Exercises the checks inside the storage classes with a mocked Channel, so only the request and
 * reply logic is tested. Web storage rejects bad arguments before it posts, asks for the length to
 * bound a key index, and reads an error reply as null. Cache clearing sends its requests and
 * matches each reply to its request id on an event queue. Cookie creation validates its fields.
 */
package com.teamdev.jxbrowser.chromium.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ClearCacheMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetWebStorageItemMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetWebStorageLengthMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnCacheClearMessage;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

/**
 * The rules the storages rest on: what web storage checks before it asks, how it reads an error
 * reply, how cache-clear callbacks are matched, and what a cookie may hold.
 */
class StorageBranchesTest {

    @Test
    void webStorageChecksItsArgumentsAndReadsErrorsAsNull() {
        Channel channel = mock(Channel.class);
        // The length reply says 2, so the valid key indexes are 0 and 1.
        GetWebStorageLengthMessage length = mock(GetWebStorageLengthMessage.class);
        when(length.getLength()).thenReturn(2L);
        when(channel.post(any(GetWebStorageLengthMessage.class))).thenReturn(length);
        GetWebStorageItemMessage failed = mock(GetWebStorageItemMessage.class);
        when(failed.isError()).thenReturn(true);
        when(failed.getValue()).thenReturn("");
        when(channel.post(any(GetWebStorageItemMessage.class))).thenReturn(failed);
        ChannelWebStorage storage = new ChannelWebStorage(channel, -1, WebStorageType.LOCAL);

        // A null value is rejected before anything is posted.
        assertThrows(IllegalArgumentException.class, () -> storage.setItem("k", null));
        assertThrows(IllegalArgumentException.class, () -> storage.contains(null));
        // Index 2 equals the length of 2, so it is out of range; the length request this needs is
        // the one post counted below.
        assertThrows(IllegalArgumentException.class, () -> storage.key(2));
        // A negative index fails without asking for the length.
        assertThrows(IllegalArgumentException.class, () -> storage.key(-1));
        // only the bound check of key(2) asked; key(-1) and the null arguments sent nothing
        verify(channel, times(1)).post(any(Message.class));
        // The error flag wins over the empty value, so a failed read gives null, not "".
        assertNull(storage.getItem("missing"));
    }

    @Test
    void cacheCallbacksMatchTheirRequestAndFireOnce() throws Exception {
        Channel channel = mock(Channel.class);
        // A real queue, because the callbacks run on it and the test has to wait for them.
        EventQueue queue = EventQueue.createFixedEventQueue("test");
        ChannelCacheStorage storage = new ChannelCacheStorage(channel, queue);
        ArgumentCaptor<ChannelListener> listener = ArgumentCaptor.forClass(ChannelListener.class);
        // The constructor registers its reply listener on the channel; the captor lets the test
        // deliver replies by hand.
        verify(channel).addChannelListener(listener.capture());
        ArgumentCaptor<ClearCacheMessage> sent = ArgumentCaptor.forClass(ClearCacheMessage.class);
        AtomicInteger calls = new AtomicInteger();

        storage.clearCache();
        storage.clearCache(calls::incrementAndGet);
        // Both requests go out through send, and their ids are read back in send order.
        verify(channel, times(2)).send(sent.capture());
        int withoutCallback = sent.getAllValues().get(0).getRequestId();
        int withCallback = sent.getAllValues().get(1).getRequestId();
        // A reply for the request that had no callback has nothing to run.
        listener.getValue().onMessageReceived(new OnCacheClearMessage(1, withoutCallback));
        listener.getValue().onMessageReceived(new OnCacheClearMessage(2, withCallback));
        // A second reply with the same id must not run the callback again.
        listener.getValue().onMessageReceived(new OnCacheClearMessage(3, withCallback));

        // The test queues its own task after the replies and waits for it before counting the
        // callback runs.
        CountDownLatch drained = new CountDownLatch(1);
        queue.invokeLater(drained::countDown);
        assertTrue(drained.await(5, TimeUnit.SECONDS));
        assertEquals(1, calls.get());
        // Clearing never uses the blocking post; replies come back only through the listener.
        verify(channel, never()).post(any(Message.class));
    }

    @Test
    void cookiesNeedANameValuePathAndNoNegativeTimes() {
        // An empty name and value with path "/" and both times 0 are accepted and make a session
        // cookie.
        assertTrue(CookieImpl.create("", "", "", "/", 0, 0, false, false).isSession());
        // With non-zero times the cookie is not a session cookie.
        assertFalse(CookieImpl.create("a", "b", "", "/", 1, 2, false, false).isSession());
        // An empty path, a null name and a negative second time are each rejected.
        assertThrows(IllegalArgumentException.class,
                () -> CookieImpl.create("a", "b", "x.org", "", 1, 2, false, false));
        assertThrows(IllegalArgumentException.class,
                () -> CookieImpl.create(null, "b", "x.org", "/", 1, 2, false, false));
        assertThrows(IllegalArgumentException.class,
                () -> CookieImpl.create("a", "b", "x.org", "/", 1, -2, false, false));
    }
}
