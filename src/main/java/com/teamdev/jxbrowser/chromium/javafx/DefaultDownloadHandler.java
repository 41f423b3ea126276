package com.teamdev.jxbrowser.chromium.javafx;

import com.teamdev.jxbrowser.chromium.DownloadHandler;
import com.teamdev.jxbrowser.chromium.DownloadItem;
import com.teamdev.jxbrowser.chromium.javafx.internal.FXUtil;
import com.teamdev.jxbrowser.chromium.javafx.internal.Widget;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.stage.FileChooser;

/**
 * A {@link DownloadHandler} that asks where to save each download in a JavaFX save-file chooser.
 * The download is allowed only when a file is chosen; it blocks its caller until the chooser
 * closes, so it must not be called on the JavaFX application thread.
 */
public class DefaultDownloadHandler implements DownloadHandler {
    private final Widget widget;

    public DefaultDownloadHandler(Widget widget) {
        this.widget = widget;
    }

    @Override
    public boolean allowDownload(final DownloadItem download) {
        // The chooser must run on the JavaFX thread. The latch makes this caller wait for its
        // result.
        final AtomicReference<File> fileRef = new AtomicReference<File>();
        final CountDownLatch latch = new CountDownLatch(1);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // The chooser starts at the file the browser suggests.
                File destination = download.getDestinationFile();
                FileChooser fileChooser = new FileChooser();
                fileChooser.setTitle("Save");
                fileChooser.setInitialFileName(destination.getName());
                File directory = destination.getParentFile();
                // Only an existing directory is set; otherwise the chooser opens at its default
                // folder.
                if (directory != null && directory.isDirectory()) {
                    fileChooser.setInitialDirectory(directory);
                }
                // showSaveDialog returns null when the user cancels.
                fileRef.set(fileChooser.showSaveDialog(FXUtil.getWindowForNode(widget)));
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
        File file = fileRef.get();
        if (file == null) {
            return false;
        }
        // The destination changes only when a file was chosen.
        download.setDestinationFile(file);
        return true;
    }
}
