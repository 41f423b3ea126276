/*
 * Reads Java system properties to classify the running JRE, operating system and processor
 * architecture, mostly by checking the start of a property value. checkEnvironment applies these
 * checks, together with the runtime's feature version, and throws EnvironmentException when the OS
 * is not on its list or Java is older than 17. traceEnvironment writes the OS name, JRE version,
 * bitness and product version to the browser logger.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.ProductInfo;

import java.util.logging.Logger;

/**
 * Environment-specific parameters.
 */
public final class Environment {
    private static final Logger logger = LoggerProvider.getBrowserLogger();

    /**
     * Indicates either JRE 1.8.x is used.
     */
    public static boolean isJRE8() {
        // Only version strings in the old "1.x" form match; a runtime reporting a version such as
        // "17.0.2" makes this and the two checks below return false.
        return System.getProperty("java.version").startsWith("1.8");
    }

    /**
     * Indicates either JRE 1.7.x is used.
     */
    public static boolean isJRE7() {
        return System.getProperty("java.version").startsWith("1.7");
    }

    /**
     * Indicates either JRE 1.6.x is used.
     */
    public static boolean isJRE6() {
        return System.getProperty("java.version").startsWith("1.6");
    }

    public static boolean isWindows() {
        // This is a prefix test, so every os.name starting with "Windows" matches, whatever the
        // version.
        return System.getProperty("os.name").startsWith("Windows");
    }

    public static boolean isWindows7() {
        return System.getProperty("os.name").startsWith("Windows 7");
    }

    public static boolean isWindowsXP() {
        return System.getProperty("os.name").startsWith("Windows XP");
    }

    public static boolean isWindows8() {
        return System.getProperty("os.name").startsWith("Windows 8");
    }

    public static boolean isWindows10() {
        return System.getProperty("os.name").startsWith("Windows 10");
    }

    public static boolean isWindowsServer2003() {
        // Matches only os.name values that begin with "Windows 2003", without the word "Server".
        return System.getProperty("os.name").startsWith("Windows 2003");
    }

    public static boolean isWindowsServer2008() {
        return System.getProperty("os.name").startsWith("Windows Server 2008");
    }

    public static boolean isWindowsServer2012() {
        return System.getProperty("os.name").startsWith("Windows Server 2012");
    }

    public static boolean isWindowsServer2016() {
        return System.getProperty("os.name").startsWith("Windows Server 2016");
    }

    public static boolean isWindowsVista() {
        return System.getProperty("os.name").startsWith("Windows Vista");
    }

    public static boolean isMac() {
        return System.getProperty("os.name").startsWith("Mac");
    }

    public static boolean isLinux() {
        return System.getProperty("os.name").startsWith("Linux");
    }

    public static boolean is64Bit() {
        String arch = System.getProperty("os.arch");
        // Only these arch names count as 64-bit; any other architecture is neither 64-bit nor
        // 32-bit.
        return "amd64".equals(arch) || "x86_64".equals(arch) || "aarch64".equals(arch);
    }

    /**
     * Like is64Bit, this is an exact match, so an architecture on neither list makes both methods
     * return false.
     */
    public static boolean is32Bit() {
        String arch = System.getProperty("os.arch");
        return "x86".equals(arch) || "i386".equals(arch);
    }

    /**
     * Indicates either JxBrowser is running in JavaFX integration mode.
     */
    public static boolean isJavaFX() {
        // The default "0" makes a missing property read as false; any other value, including an
        // empty one, reads as true.
        return !System.getProperty("javafx.version", "0").equals("0");
    }

    /**
     * Checks JxBrowser runtime environment and throws exception if something
     * went wrong.
     */
    public static void checkEnvironment() {
        // The branch is empty on purpose: only the else path acts. An os.name such as "FreeBSD"
        // matches none of these prefixes and is rejected.
        if (isWindows7() ||
            isWindows8() ||
            isWindows10() ||
            isWindowsXP() ||
            isWindowsServer2008() ||
            isWindowsServer2003() ||
            isWindowsServer2012() ||
            isWindowsServer2016() ||
            isWindowsVista() ||
            isMac() ||
            isLinux()) {
            // do nothing
        } else {
            throw new EnvironmentException(
                    "Unsupported operating system. " +
                    "Supported OS: Windows XP (SP2), 7, 8, 10, Vista, 2003 (SP1), 2008, 2012, 2016, Mac OS X & Linux. Current OS: " +
                    System.getProperty("os.name"));
        }
        // Runtime.version().feature() is the first version number, so "17.0.2" gives 17 and
        // passes, while 11 fails.
        if (Runtime.version().feature() >= 17) {
            // do nothing
        } else {
            throw new EnvironmentException(
                    "Unsupported Java version. " +
                    "Supported versions: Java 17 and later. Current version: " +
                    System.getProperty("java.version"));
        }
    }

    /**
     * Writes information about OS, JRE and JxBrowser version into the log.
     */
    public static void traceEnvironment() {
        logger.info("OS name: " + System.getProperty("os.name"));
        logger.info("JRE version: " + System.getProperty("java.version") +
                    (is64Bit() ? " 64-bit" : " 32-bit"));
        logger.info("JxBrowser version: " + ProductInfo.getVersion());
    }
}
