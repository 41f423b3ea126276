/*
 * Keeps a JavaFX WritableImage in step with a frame held in shared memory. updatePixels checks
 * that the dirty rectangle lies inside the frame. It resizes the image and its int pixel array
 * when the frame size changes, copies the rectangle into the array through the native
 * SharedMemoryLibrary, and then writes that region into the image. Every method is synchronized,
 * so size, buffer, image and scale factor are read and replaced together across threads.
 * isInitialized stays false until the first accepted update.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal;

import com.teamdev.jxbrowser.chromium.internal.Environment;
import com.teamdev.jxbrowser.chromium.internal.SharedMemory;
import com.teamdev.jxbrowser.chromium.internal.SharedMemoryLibrary;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.nio.IntBuffer;

import javafx.scene.image.Image;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;

public class MemoryImage {
    /**
     * Starts at 0x0, so the first update whose frame has a non-zero size always allocates the
     * image and buffer.
     */
    private final Dimension size = new Dimension();
    private boolean visible;
    private IntBuffer pixelBuffer;
    private WritableImage image;
    /**
     * Holds the scale of the last accepted frame, and 1.0 before any frame arrives.
     */
    private double deviceScaleFactor = 1.0D;

    public synchronized boolean isVisible() {
        return visible;
    }

    public synchronized void setVisible(boolean visible) {
        this.visible = visible;
    }

    public synchronized boolean isInitialized() {
        return image != null;
    }

    public synchronized double getDeviceScaleFactor() {
        return deviceScaleFactor;
    }

    public synchronized int getWidth() {
        return size.width;
    }

    public synchronized int getHeight() {
        return size.height;
    }

    public synchronized void updatePixels(SharedMemory source, Rectangle rect) {
        Rectangle imageRect = new Rectangle(source.getWidth(), source.getHeight());
        // A rectangle reaching outside the frame is dropped whole and changes nothing, not even
        // the scale factor. For example, in an 800x600 frame a rectangle at x=700 with width 200
        // ends at 900 and is ignored.
        if (!imageRect.contains(rect)) {
            return;
        }
        deviceScaleFactor = source.getDeviceScaleFactor();
        // Each pixel is 4 bytes, which matches one int per pixel in the buffer.
        final int BPP = 4;

        // On a size change the old image and pixels are discarded. The new image receives only
        // this call's rectangle, and the rest stays blank until later updates cover it.
        if (!(source.getWidth() == size.width && source.getHeight() == size.height)) {
            size.width = source.getWidth();
            size.height = source.getHeight();
            image = new WritableImage(size.width, size.height);
            // The array holds one int per pixel of the whole frame, for example 800*600 = 480000
            // for an 800x600 frame.
            int[] pixels = new int[size.width * size.height];
            pixelBuffer = IntBuffer.wrap(pixels);
        }

        // On Windows the shared memory is addressed by owning process id and handle; on other
        // systems it is addressed by a memory file path.
        if (Environment.isWindows()) {
            SharedMemoryLibrary.getInstance().updatePixels(source.getPid(),
                                                           source.getHandle(),
                                                           source.getCapacity(),
                                                           rect.x,
                                                           rect.y,
                                                           rect.width,
                                                           rect.height,
                                                           BPP,
                                                           source.getWidth(),
                                                           source.getHeight(),
                                                           pixelBuffer.array());
        } else {
            SharedMemoryLibrary.getInstance().updatePixels(source.getMemoryFilePath(),
                                                           source.getCapacity(),
                                                           rect.x,
                                                           rect.y,
                                                           rect.width,
                                                           rect.height,
                                                           BPP,
                                                           source.getWidth(),
                                                           source.getHeight(),
                                                           pixelBuffer.array());
        }
        PixelWriter writer = image.getPixelWriter();

        // The buffer has the size of the whole image, so the offset points to the first
        // pixel of the rectangle and the scanline stride is the image width.
        int offset = rect.y * size.width + rect.x;
        // The buffer is interpreted as premultiplied ARGB.
        writer.setPixels(rect.x,
                         rect.y,
                         rect.width,
                         rect.height,
                         PixelFormat.getIntArgbPreInstance(),
                         pixelBuffer.array(),
                         offset,
                         size.width);
    }

    /**
     * Returns null before the first accepted update. The same object is returned across updates
     * until the frame size changes.
     */
    public synchronized Image getImage() {
        return image;
    }
}
