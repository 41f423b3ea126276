/*
 * Unpacks a zip archive bundled as a class-path resource into a destination directory. extract
 * locates the resource and turns an OSGi bundleresource URL into a plain one through Eclipse
 * runtime classes loaded by reflection. It then copies the resource bytes into a temporary file
 * inside the destination and extracts every entry with extractZip. The temporary file is deleted
 * whatever the outcome. I/O failures surface as RuntimeException.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZIPExtractor {
    private static final Logger logger = LoggerProvider.getBrowserLogger();

    public void extract(File dstDir, String jarName) {
        // A missing directory is accepted and created later; only an existing plain file with that
        // name is rejected.
        if (dstDir.exists() && !dstDir.isDirectory()) {
            throw new IllegalArgumentException("Cannot create directory to extract Chromium. " +
                    "File with the same name already exists: " + dstDir.getAbsolutePath());
        }

        // Class.getResource resolves a name without a leading '/' relative to this class's
        // package. A missing resource gives null, which ends in the IllegalArgumentException
        // below.
        URL chromiumJarUrl = ZIPExtractor.class.getResource(jarName);
        logger.info("The '" + jarName + "' JAR resource URL is " + chromiumJarUrl);

        final String BUNDLE_RESOURCE = "bundleresource";

        if (chromiumJarUrl != null && chromiumJarUrl.getProtocol().startsWith(BUNDLE_RESOURCE)) {
            // NOTE: OSGi bundles are wrapped into bundleresource:// URL,
            // which should be transformed into usual file:// URL.
            chromiumJarUrl = resolveOsgiUrl(chromiumJarUrl);
            logger.info("Converting OSGi bundle URL to usual URL: " + chromiumJarUrl);
        }

        final String JAR = "jar";

        // Only a jar: URL is accepted, so a resource found as a plain file on disk is rejected as
        // well.
        if (chromiumJarUrl != null && chromiumJarUrl.getProtocol().startsWith(JAR)) {
            FileUtil.createDirs(dstDir);

            File jarFile = new File(dstDir, jarName);

            try {
                // createNewFile returns false when a file of that name already exists. The
                // exception thrown then still runs the finally block below, which deletes that
                // file.
                boolean created = jarFile.createNewFile();
                if (!created) {
                    throw new RuntimeException("Cannot create file: " + jarFile.getAbsolutePath());
                }

                InputStream in = chromiumJarUrl.openStream();
                FileOutputStream out = new FileOutputStream(jarFile);
                FileChannel fc = out.getChannel();
                try {
                    copyToChannel(in, fc);
                } finally {
                    in.close();
                    fc.close();
                }

                // The archive is opened from the copied file only after its channel has been
                // closed, so all the bytes are written first.
                ZipFile zip = new ZipFile(jarFile);
                try {
                    extractZip(zip, dstDir);
                } finally {
                    zip.close();
                }
            } catch (ZipException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            } finally {
                // This runs on success and on failure alike, so the copied archive does not remain
                // in dstDir.
                FileUtil.deleteFile(jarFile);
            }
        } else {
            throw new IllegalArgumentException("The " + jarName + " resource cannot be found in JAR files.");
        }
    }

    /**
     * Reflection lets this class load without Eclipse classes on the class path.
     * FileLocator.resolve is tried first and then Platform.resolve, each invoked as a static
     * method. Each failure is logged at SEVERE, and null is returned if both fail.
     */
    private static URL resolveOsgiUrl(URL url) {
        try {
            Class<?> locatorClass = Class.forName("org.eclipse.core.runtime.FileLocator");
            Method method = locatorClass.getMethod("resolve", URL.class);
            return (URL) method.invoke(null, url);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Cannot resolve OSGi Bundle URL with org.eclipse.core.runtime.FileLocator.", e);
            try {
                Class<?> platformClass = Class.forName("org.eclipse.core.runtime.Platform");
                Method method = platformClass.getMethod("resolve", URL.class);
                return (URL) method.invoke(null, url);
            } catch (Exception e1) {
                logger.log(Level.SEVERE, "Cannot resolve OSGi Bundle URL with org.eclipse.core.runtime.Platform.", e1);
            }
        }

        return null;
    }

    private static void extractZip(ZipFile zip, File dstDir) throws IOException {
        for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
            ZipEntry entry = entries.nextElement();
            // Entry names become paths relative to dstDir, so "bin/x.dat" is written to
            // dstDir/bin/x.dat.
            File outFile = new File(dstDir, entry.getName());
            // Directory entries are created together with their parents. For a file entry,
            // FileOutputStream truncates any existing file of that name.
            if (entry.isDirectory()) {
                FileUtil.createDirs(outFile);
            } else {
                FileOutputStream outStream = new FileOutputStream(outFile);
                FileChannel fc = outStream.getChannel();
                InputStream in = zip.getInputStream(entry);
                try {
                    try {
                        copyToChannel(in, fc);
                    } finally {
                        in.close();
                        fc.close();
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private static void copyToChannel(InputStream in, FileChannel fc) throws IOException {
        // Wrapping the stream as a channel lets transferFrom write it starting at file position 0.
        ReadableByteChannel inChannel = Channels.newChannel(in);
        // Copies up to the end of the stream; available() may report less than the whole content.
        fc.transferFrom(inChannel, 0, Long.MAX_VALUE);
    }
}
