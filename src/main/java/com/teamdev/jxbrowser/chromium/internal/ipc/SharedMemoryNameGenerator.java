/*
 * Builds process-unique shared-memory names from "JXB", a counter and the current process id, so
 * the first name in process 4321 is "JXB1-4321" and the next is "JXB2-4321".
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.internal.SharedMemoryLibrary;

import java.util.concurrent.atomic.AtomicLong;

public final class SharedMemoryNameGenerator {

    private static final AtomicLong counter = new AtomicLong();

    public static synchronized String generate() {
        StringBuilder buff = new StringBuilder("JXB");
        buff.append(counter.incrementAndGet());
        buff.append('-');
        buff.append(SharedMemoryLibrary.getInstance().getCurrentProcessId());
        return buff.toString();
    }
}
