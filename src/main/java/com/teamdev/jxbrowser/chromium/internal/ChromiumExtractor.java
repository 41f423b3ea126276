/*
 * Unpacks the Chromium binaries for the current platform from a ZIP archive into a directory.
 * create picks a subclass by operating system and, on Linux, by 32 or 64 bit. Each subclass names
 * its archive and the files whose presence shouldExtract checks. extract unzips inside a
 * privileged action, then calls postExtract on subclasses that implement ExtractionCallback (the
 * macOS and Linux ones) to set the executable bit on the binaries. A failure during extraction,
 * including a failed permission update, is rethrown as ChromiumExtractorException.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class extracts Chromium binaries into filesystem.
 */
public abstract class ChromiumExtractor {
    /**
     * Package-visible so the nested subclasses log through the same browser logger.
     */
    static final Logger logger = LoggerProvider.getBrowserLogger();

    /**
     * Create an instance of {@code ChromiumExtractor}.
     */
    public static ChromiumExtractor create() {
        // Windows and macOS are tested first; Linux is split by bitness, and any other OS, or
        // Linux that is neither 32- nor 64-bit, throws IllegalStateException.
        if (Environment.isWindows()) {
            return new WindowsExtractor();
        } else if (Environment.isMac()) {
            return new MacExtractor();
        } else if (Environment.isLinux() && Environment.is32Bit()) {
            return new Linux32Extractor();
        } else if (Environment.isLinux() && Environment.is64Bit()) {
            return new Linux64Extractor();
        } else {
            throw new IllegalStateException("Unsupported operating system.");
        }
    }

    /**
     * Extracts Chromium binaries to the given directory.
     *
     * @param extractionDirectory the absolute path to extract Chromium in.
     */
    public void extract(String extractionDirectory) {
        // The File is built outside the privileged block so the failure message below can still
        // name the directory.
        final File dir = new File(extractionDirectory);
        try {
            // doPrivileged lets the extraction use this code's own permissions even when callers
            // on the stack lack file access under a security manager.
            AccessController.doPrivileged(new PrivilegedAction<Object>() {
                @Override
                public Object run() {
                    logger.info("Extracting Chromium binaries to " + '\'' + dir.getAbsolutePath()
                                        + '\'');
                    ZIPExtractor zipExtractor = new ZIPExtractor();
                    // The subclass supplies the archive name, each starting with a slash.
                    zipExtractor.extract(dir, getArchiveName());
                    logger.info("Chromium binaries are extracted to " + '\'' + dir.getAbsolutePath()
                                        + '\'');
                    // Only subclasses implementing ExtractionCallback get the post-extract step,
                    // so Windows has none.
                    if (ChromiumExtractor.this instanceof ExtractionCallback) {
                        ((ExtractionCallback) ChromiumExtractor.this).postExtract(dir);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            // RuntimeExceptions thrown inside the privileged action, including failed permission
            // updates, land here and are wrapped with their cause kept.
            throw new ChromiumExtractorException(
                    "Failed to extract chromium binaries into " + dir.getAbsoluteFile(), e);
        }
    }

    /**
     * Checks if necessary to extract Chromium.
     *
     * @param jxbrowserDirectory the absolute path to jxbrowser directory
     * @return {@code true} if necessary to extract Chromium and {@code false} otherwise
     */
    public boolean shouldExtract(String jxbrowserDirectory) {
        // Returns the negation of FileUtil.allFilesExist for this subclass's name list in the
        // given directory.
        String[] files = getChromiumFiles();
        File directory = new File(jxbrowserDirectory);
        return !FileUtil.allFilesExist(directory, files);
    }

    /**
     * @return the set of extracted chromium directory files.
     */
    protected abstract String[] getChromiumFiles();

    /**
     * @return the name of archive with Chromium binaries.
     */
    protected abstract String getArchiveName();

    /**
     * Windows variant with the largest file list and no post-extract step.
     */
    static final class WindowsExtractor extends ChromiumExtractor {
        @Override
        protected String getArchiveName() {
            return "/chromium-windows.zip";
        }

        @Override
        protected String[] getChromiumFiles() {
            // Top-level names in the extraction directory, including the locales directory.
            List<String> files = new ArrayList<String>();
            files.add("locales");
            files.add("jxbrowser-chromium.exe");
            files.add("jxbrowser-chromium-lib.dll");
            files.add("jxbrowser-common32.dll");
            files.add("jxbrowser-common64.dll");
            files.add("libEGL.dll");
            files.add("libGLESv2.dll");
            files.add("d3dcompiler_47.dll");
            files.add("dbghelp.dll");
            files.add("resources.pak");
            files.add("chrome_100_percent.pak");
            files.add("chrome_200_percent.pak");
            files.add("snapshot_blob.bin");
            files.add("natives_blob.bin");
            return files.toArray(new String[files.size()]);
        }
    }

    /**
     * The macOS variant checks three top-level entries and, after unpacking, marks four
     * executables inside the app bundle.
     */
    static final class MacExtractor extends ChromiumExtractor
            implements ExtractionCallback {
        @Override
        protected String getArchiveName() {
            return "/chromium-mac.zip";
        }

        @Override
        protected String[] getChromiumFiles() {
            List<String> files = new ArrayList<String>();
            // The whole app bundle counts as one entry.
            files.add("jxbrowser.app");
            files.add("libjxbrowser-common32.dylib");
            files.add("libjxbrowser-common64.dylib");
            return files.toArray(new String[files.size()]);
        }

        /**
         * Each nested block only scopes its own file variable. setExecutable(true, false) grants
         * execute to every user, not just the owner. The first failure throws, and the files after
         * it are left unchanged.
         */
        @Override
        public void postExtract(File directory) {
            {
                File file = new File(directory, "jxbrowser.app/Contents/MacOS/jxbrowser");
                logger.info("Restore permissions for file: " + file.getAbsolutePath());
                if (!file.setExecutable(true, false)) {
                    throw new RuntimeException("Failed to update permissions for file: "
                                                       + file.getAbsolutePath());
                }
            }

            {
                // The string is split in two, and the helper bundle and executable names contain
                // no space.
                File file = new File(directory,
                                     "jxbrowser.app/Contents/Frameworks/jxbrowser-helper.app"
                                             + "/Contents/MacOS/jxbrowser-helper");
                logger.info("Restore permissions for file: " + file.getAbsolutePath());
                if (!file.setExecutable(true, false)) {
                    throw new RuntimeException("Failed to update permissions for file: "
                                                       + file.getAbsolutePath());
                }
            }

            {
                // These bundle and executable names contain spaces, so the path must match them
                // exactly.
                File file = new File(directory,
                                     "jxbrowser.app/Contents/Frameworks/jxbrowser-helper NP.app"
                                             + "/Contents/MacOS/jxbrowser-helper NP");
                logger.info("Restore permissions for file: " + file.getAbsolutePath());
                if (!file.setExecutable(true, false)) {
                    throw new RuntimeException("Failed to update permissions for file: "
                                                       + file.getAbsolutePath());
                }
            }

            {
                File file = new File(directory,
                                     "jxbrowser.app/Contents/Frameworks/jxbrowser-helper EH.app"
                                             + "/Contents/MacOS/jxbrowser-helper EH");
                logger.info("Restore permissions for file: " + file.getAbsolutePath());
                if (!file.setExecutable(true, false)) {
                    throw new RuntimeException("Failed to update permissions for file: "
                                                       + file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Only the archive name differs from the 64-bit variant; files and post-extract come from
     * LinuxExtractor.
     */
    static final class Linux32Extractor extends LinuxExtractor {
        @Override
        protected String getArchiveName() {
            return "/chromium-linux32.zip";
        }
    }

    static final class Linux64Extractor extends LinuxExtractor {
        @Override
        protected String getArchiveName() {
            return "/chromium-linux64.zip";
        }
    }

    /**
     * Shared Linux file list and post-extract step; subclasses only choose the archive.
     */
    static abstract class LinuxExtractor extends ChromiumExtractor
            implements ExtractionCallback {
        @Override
        protected String[] getChromiumFiles() {
            // Unlike Windows there is no 200 percent pak, and icudtl.dat is required.
            List<String> files = new ArrayList<String>();
            files.add("locales");
            files.add("jxbrowser-chromium");
            files.add("libjxbrowser-chromium-lib.so");
            files.add("libjxbrowser-common.so");
            files.add("icudtl.dat");
            files.add("resources.pak");
            files.add("chrome_100_percent.pak");
            files.add("snapshot_blob.bin");
            files.add("natives_blob.bin");
            return files.toArray(new String[files.size()]);
        }

        @Override
        public void postExtract(File directory) {
            {
                // On Linux only the main executable gets the execute bit.
                File file = new File(directory, "jxbrowser-chromium");
                logger.info("Restore permissions for file: " + file.getAbsolutePath());
                if (!file.setExecutable(true, false)) {
                    throw new RuntimeException("Failed to update permissions for file: "
                                                       + file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Optional hook checked with instanceof in extract; it runs only after a successful unzip.
     */
    interface ExtractionCallback {
        void postExtract(File directory);
    }
}
