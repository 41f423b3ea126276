package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.logging.Logger;

/**
 * Contains utility methods for working with files and directories.
 */
public final class FileUtil {
    private static final Logger logger = LoggerProvider.getBrowserLogger();

    /**
     * Creates directories specified by the <code>directory</code>, including any necessary but
     * nonexistent parent directories. If the directory already exists this method does nothing.
     *
     * @param directory the <code>File</code> describing directory
     * @throws RuntimeException in case if directory cannot be created because of some issues with file system
     */
    public static void createDirs(File directory) {
        // An existing plain file at this path also counts as existing, so no exception is thrown
        // and nothing is created.
        if (!directory.exists()) {
            // mkdirs returns false if another thread or process creates the directory between the
            // check and this call, which then surfaces as a failure.
            boolean created = directory.mkdirs();
            if (!created) {
                throw new RuntimeException("Failed to create directory: " + directory.getPath());
            }
        }
    }

    /**
     * Creates directories specified by the <code>path</code>, including any necessary but
     * nonexistent parent directories. If the directory already exists this method does nothing.
     *
     * @param path the path of directory
     * @throws RuntimeException in case if directory cannot be created because of some issues with file system
     */

    public static void createDirs(String path) {
        // Same behaviour as createDirs(File); a relative path is resolved against the working
        // directory.
        File directory = new File(path);
        if (!directory.exists()) {
            boolean created = directory.mkdirs();
            if (!created) {
                throw new RuntimeException("Failed to create directory: " + directory.getPath());
            }
        }
    }

    /**
     * Creates an empty file with the specified name if and only if such file does not already exist.
     *
     * @param file file to be created.
     * @return <code>true</code> if this method created an empty file, <code>false</code> otherwise.
     */
    public static boolean createFile(File file) {
        try {
            // Returns false both when the file already exists and when creation fails with an I/O
            // error, so callers cannot tell the two apart.
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies file <code>source</code> to file <code>destination</code>
     *
     * @param source      source file
     * @param destination destination file
     * @return <code>true</code> if file copied successfully, <code>false</code> otherwise.
     */
    public static boolean copyFile(File source, File destination) throws IOException {
        // Never overwrites: if the destination already exists, or createNewFile loses a race to
        // create it, the method returns false without copying.
        if (!destination.exists() && destination.createNewFile()) {
            FileChannel sourceFileChannel = null;
            FileChannel destinationFileChannel = null;
            try {
                sourceFileChannel = new FileInputStream(source).getChannel();
                destinationFileChannel = new FileOutputStream(destination).getChannel();
                // A single transferFrom call may move fewer bytes than requested, so the return
                // value is not a byte count checked against the source size.
                destinationFileChannel.transferFrom(sourceFileChannel, 0, sourceFileChannel.size());
            } finally {
                // Both channels are closed independently; if closing the source throws, the
                // destination channel is left open.
                if (sourceFileChannel != null) {
                    sourceFileChannel.close();
                }
                if (destinationFileChannel != null) {
                    destinationFileChannel.close();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Recursively deletes a file or directory tree. Entries that cannot be deleted now are
     * scheduled for deletion at JVM exit instead of raising an error.
     */
    public static void deleteDir(File directory) {
        if (!directory.isDirectory()) {
            if (!directory.delete()) {
                directory.deleteOnExit();
            }
            return;
        }
        // listFiles returns null on an I/O error, in which case the children are skipped and only
        // the directory itself is attempted.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file);
            }
        }
        // The directory is deleted only after its children; a non-empty directory fails here and
        // falls back to deleteOnExit.
        deleteFile(directory);
    }

    public static void deleteFile(File file) {
        if (!file.delete()) {
            file.deleteOnExit();
        }
    }

    /**
     * Stops at the first missing name and logs it; with no names given the result is true.
     */
    public static boolean allFilesExist(File dir, String... fileNames) {
        for (String fileName : fileNames) {
            File file = new File(dir, fileName);
            if (!file.exists()) {
                logger.info("The '" + file.getAbsolutePath() + "' file doesn't exist.");
                return false;
            }
        }
        return true;
    }

    public static File createTempDir(String prefix) {
        try {
            // Reserves a unique name by creating a temp file, then replaces it with a directory of
            // the same name. The suffix is the nanoTime value, e.g. "prefix123...456" with no
            // extension dot.
            File dir = File.createTempFile(prefix, Long.toString(System.nanoTime()));
            if (!dir.delete()) {
                throw new IllegalStateException("Failed to delete temp file: " + dir.getAbsolutePath());
            }
            if (!dir.mkdir()) {
                throw new IllegalStateException("Failed to create temp dir: " + dir.getAbsolutePath());
            }
            return dir;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the first entry whose name starts with prefix, in listFiles order, which is not
     * guaranteed to be sorted. Returns null if there is no match or dirPath is not a directory.
     */
    public static File findByTemplate(String dirPath, final String prefix) {
        File dir = new File(dirPath);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.startsWith(prefix);
                }
            });
            if (files != null && files.length > 0) {
                return files[0];
            }
        }
        return null;
    }

    public static String getFileName(File file) {
        String name = file.getName();
        // Strips only the last extension: "a.tar.gz" gives "a.tar", and ".bashrc" gives "".
        int extensionStart = name.lastIndexOf('.');
        if (extensionStart != -1) {
            return name.substring(0, extensionStart);
        }
        return name;
    }

    public static String getFileExtension(File file, boolean withDot) {
        String fileName = file.getName();
        int extensionStart = fileName.lastIndexOf('.');
        if (extensionStart == -1) {
            return "";
        } else {
            // For "a.tar.gz", withDot gives ".gz" and without it "gz"; a trailing dot as in "a."
            // gives "." or "".
            return fileName.substring(withDot ? extensionStart : extensionStart + 1);
        }
    }

    /**
     * Validates a filesystem path which should refer to a directory.
     * <p/>
     * This method performs the following actions:
     * <ul>
     * <li>Checks that the path is not empty</li>
     * <li>Checks that the path refers to a directory or one that doesn't exist but can be created</li>
     * <li>Checks that a directory specified by the path is writeable</li>
     * </ul>
     *
     * @param path Path to validate
     * @throws IOException Thrown if the path cannot be validated
     */
    public static void validateDirectory(String path) throws IOException {
        // A null path throws NullPointerException here rather than IOException.
        if (path.isEmpty()) {
            throw new IOException("The path to the directory is empty.");
        }
        File directory = new File(path);
        if (!directory.exists()) {
            boolean created = directory.mkdirs();
            if (!created) {
                throw new IOException("The directory " + directory.getAbsolutePath() +
                        " does not exist and cannot be created.");
            }
        }
        // Also reached when the path already existed as a regular file.
        if (!directory.isDirectory()) {
            throw new IOException("The path " + directory.getAbsolutePath() +
                    " does not refer to a directory.");
        }
        if (!canWriteToDirectory(directory.getAbsolutePath())) {
            throw new IOException("There is no write permission to the directory " +
                    directory.getAbsolutePath());
        }
    }

    /**
     * Checks whetever it's possible to create files in a directory specified by a given path.
     *
     * @param directoryPath The path of the directory to be checked
     * @return true - The directory is writeable, false - The directory is not writeable
     */
    public static boolean canWriteToDirectory(String directoryPath) {
        // The millisecond suffix keeps the probe name distinct across calls, though two calls in
        // the same millisecond share a name.
        Long testTime = System.currentTimeMillis();
        // Try create a temporary file in the directory:
        String testFileName = directoryPath + File.separator + "jxbrowser-test-file-" + testTime;
        File testFile = new File(testFileName);
        try {
            // Try to create the file and close it:
            (new FileOutputStream(testFile, true)).close();
            // If the file has been successfully created, so the directory is writeable.
            // Delete the test file and return true:
            testFile.delete();
            return true;
        } catch (IOException ignored) {
            // The file hasn't been created, so the directory is not writeable.
            return false;
        }
    }

}
