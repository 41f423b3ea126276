/*
 * Loads a shared native library once per JVM and exposes its functions as native methods for pixel
 * updates, process and screen queries, environment setup, window focus and shared-memory IPC
 * connections. The first getInstance call initializes the holder class. Its constructor picks the
 * platform-specific file name, copies that file from the Chromium directory into the temp
 * directory, and loads the copy. Going through getInstance means the library is already loaded
 * before any native method is reached.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.internal.ipc.SharedMemoryCallback;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class SharedMemoryLibrary {

    /**
     * The JVM initializes InstanceHolder lazily, and only once, on this first access, even when
     * several threads call at the same time.
     */
    public static SharedMemoryLibrary getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public native boolean isCursorVisible();

    public native long getCurrentProcessId();



    public native void updatePixels(long handle, long bufferPtr, int pixelsSize,
                                    int w, int h, int depth, int dirtyX1, int dirtyY1, int dirtyX2, int dirtyY2, int[] invalidRects);

    public native void updatePixels(String id, int pixelsSize, int w, int h, int depth,
                                    int dirtyX1, int dirtyY1, int dirtyX2, int dirtyY2, int[] ranges);

    public native long getScreenId(long id);
    public native int startIPC(String libraryPath, String[] ipcCmd);
    public native int setenv(String variable, String value, int overwrite);

    // Event processing
    public native void runPendingTasks();

    public native void focusHWND(long id);

    // IPC calls

    public native long createConnection(String name, int bufferSize, SharedMemoryCallback cb);

    public native void closeConnection(long id);

    public native void sendData(long id, byte[] data);

    public native byte[] getIpcInitData(long id);

    private SharedMemoryLibrary() {
        // The copy, not the file in the Chromium directory, is the one loaded. A RuntimeException
        // from getName or from copying fails holder initialization, and getInstance then throws an
        // initializer error.
        File tempFile = createTempFile(getName());
        LibraryLoader.loadLibrary(tempFile.getAbsolutePath());
        // Deletion happens only when the JVM exits normally, so the loaded copy stays on disk
        // until then.
        tempFile.deleteOnExit();
    }

    // Copies the native library into the temp directory under a unique name.
    private File createTempFile(String name) {
        File dll = new File(BrowserPreferences.getChromiumDir(), name);
        File tempDir = new File(BrowserPreferences.getTempDir());
        FileUtil.createDirs(tempDir);
        String fileName = FileUtil.getFileName(dll);
        String fileExt = FileUtil.getFileExtension(dll, true);
        String randomToken = UUID.randomUUID().toString();
        // For "jxbrowser-common64.dll" the name becomes the base name, a dash, a random UUID and
        // then the extension as FileUtil returns it, so each call writes a distinct file.
        fileName = fileName + '-' + randomToken + fileExt;
        File tempFile = new File(tempDir.getAbsolutePath(), fileName);
        try {
            // A false result and an IOException both become a RuntimeException, so a File is
            // returned only after the copy reports success.
            if (!FileUtil.copyFile(dll, tempFile)) {
                throw new RuntimeException("Failed to copy " + dll.getAbsolutePath() +
                        " file into " + tempFile.getAbsolutePath());
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return tempFile;
    }

    public static String getName() {
        // Windows gives "jxbrowser-common32.dll" or "jxbrowser-common64.dll" and macOS
        // "libjxbrowser-common64.dylib" or the 32 variant. Linux always uses
        // "libjxbrowser-common.so" with no bit suffix.
        String bits = Environment.is32Bit() ? "32" : "64";
        String fileName = "jxbrowser-common" + bits;
        if (Environment.isWindows()) {
            return fileName + ".dll";
        } else if (Environment.isMac()) {
            return "lib" + fileName + ".dylib";
        } else if (Environment.isLinux()) {
            return "libjxbrowser-common.so";
        }
        // Any other system fails here, before the constructor tries to copy anything.
        throw new RuntimeException("Unsupported operating system.");
    }

    static final class InstanceHolder {
        private static final SharedMemoryLibrary INSTANCE = new SharedMemoryLibrary();
    }
}
