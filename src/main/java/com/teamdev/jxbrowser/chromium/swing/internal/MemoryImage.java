/*
 * Keeps a BufferedImage copy of a shared-memory pixel buffer. updatePixels copies one rectangle
 * from shared memory into the image's int array through the native SharedMemoryLibrary, recreates
 * the image when the buffer size changes and records the buffer's device scale factor. The reader
 * methods synchronize on the same monitor as updatePixels, so they never see the image and size
 * mid-update.
 */
package com.teamdev.jxbrowser.chromium.swing.internal;

import com.teamdev.jxbrowser.chromium.internal.Environment;
import com.teamdev.jxbrowser.chromium.internal.SharedMemory;
import com.teamdev.jxbrowser.chromium.internal.SharedMemoryLibrary;

import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.nio.IntBuffer;

public class MemoryImage {
    private boolean visible;

    private BufferedImage image;
    private double deviceScaleFactor = 1.0;
    private final Dimension size = new Dimension();

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Always returns true.
     */
    public boolean isInitialized() {
        return true;
    }

    public synchronized double getDeviceScaleFactor() {
        return deviceScaleFactor;
    }

    public synchronized void updatePixels(SharedMemory memory, Rectangle area) {
        Rectangle bounds = new Rectangle(memory.getWidth(), memory.getHeight());
        // An area not fully inside the buffer is dropped with no state changed, not even the scale
        // factor: in an 800x600 buffer an area at x=700 with width 200 ends at 900 and is skipped.
        if (!bounds.contains(area)) return;

        deviceScaleFactor = memory.getDeviceScaleFactor();

        size.setSize(memory.getWidth(), memory.getHeight());

        // The image is reused while the size stays the same; a new image holds no earlier pixels,
        // so after a resize only area is filled until later updates.
        if (image == null ||
                image.getWidth() != size.width ||
                image.getHeight() != size.height) {

            // On macOS a translucent image compatible with the default screen is used
            if (Environment.isMac()) {
                GraphicsEnvironment localGraphics = GraphicsEnvironment.getLocalGraphicsEnvironment();
                GraphicsDevice defaultDevice = localGraphics.getDefaultScreenDevice();
                image = defaultDevice.getDefaultConfiguration().createCompatibleImage(
                        size.width, size.height, BufferedImage.TRANSLUCENT);
            } else {
                image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
            }

        }

        // The native call writes straight into the image's backing int array, since IntBuffer.wrap
        // shares the array it is given.
        DataBufferInt dataBufferInt = (DataBufferInt) image.getRaster().getDataBuffer();
        IntBuffer pixels = IntBuffer.wrap(dataBufferInt.getData());
        // Windows identifies the shared memory by process id and handle, other platforms by a
        // memory file path.
        if (Environment.isWindows()) {
            SharedMemoryLibrary.getInstance().updatePixels(memory.getPid(), memory.getHandle(),
                    memory.getCapacity(), area.x, area.y, area.width,
                    area.height, 4, memory.getWidth(), memory.getHeight(),
                    pixels.array());
        } else {
            SharedMemoryLibrary.getInstance().updatePixels(memory.getMemoryFilePath(),
                    memory.getCapacity(), area.x, area.y, area.width,
                    area.height, 4, memory.getWidth(), memory.getHeight(),
                    pixels.array());
        }
    }

    public synchronized Image getImage() {
        return image;
    }

    public synchronized int getWidth() {
        return size.width;
    }

    public synchronized int getHeight() {
        return size.height;
    }
}
