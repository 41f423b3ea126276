/*
 * Finds free loopback ports by binding both TCP and UDP to each candidate and releasing them at
 * once.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.NoSuchElementException;

public final class SocketUtil {
    public static final int MIN_PORT_NUMBER = 1100;
    public static final int MAX_PORT_NUMBER = 49151;

    /**
     * Synchronized, so concurrent searches in this JVM do not probe at the same time. A port found
     * here was free only at the moment of the check.
     */
    public static synchronized int getNextAvailablePort(int fromPort) {
        if (fromPort < MIN_PORT_NUMBER || fromPort > MAX_PORT_NUMBER) {
            throw new IllegalArgumentException(
                    "The fromPort parameter value is not in the (MIN_PORT_NUMBER <= " +
                    "fromPort <= MAX_PORT_NUMBER) range. Value: " + fromPort);
        }

        // The search starts above fromPort and stops below MAX_PORT_NUMBER. From 1100 the first
        // candidate is 1101. From 49150 no port is tried, and a NoSuchElementException follows.
        int i = fromPort + 1;
        for (; i < MAX_PORT_NUMBER; i++) {
            if (available(i)) {
                return i;
            }
        }
        throw new NoSuchElementException("Could not find an available port above " + fromPort);
    }

    public static boolean available(int port) {
        if (port < MIN_PORT_NUMBER || port > MAX_PORT_NUMBER) {
            throw new IllegalArgumentException("Invalid start port: " + port);
        }

        ServerSocket ss = null;
        DatagramSocket ds = null;
        try {
            InetAddress bindAddress = InetAddress.getByName("127.0.0.1");
            ss = new ServerSocket(port, 0, bindAddress);
            ss.setReuseAddress(true);
            // A port counts as free only if both the TCP and the UDP bind succeed; any failure
            // returns false.
            ds = new DatagramSocket(port, bindAddress);
            ds.setReuseAddress(true);
            return true;
        } catch (SocketException e) {
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            // Both sockets are closed on every path, so a probe leaves the port unbound.
            if (ds != null) {
                ds.close();
            }

            if (ss != null) {
                try {
                    ss.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
