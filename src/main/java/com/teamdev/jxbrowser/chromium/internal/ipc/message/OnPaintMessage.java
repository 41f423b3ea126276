/*
 * Describes one repaint: the process id and shared-memory handle holding the pixels, that block's
 * capacity, the client area size, the rectangle to redraw, a memory file path and the device scale
 * factor. The full constructor sets every value at once, and the getters only read them
 * afterwards. Unlike its sibling messages, toString prints neither the type nor the uid.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Message sent by the native side when WebView needs to repaint its content on screen.
 */
public class OnPaintMessage extends DataMessage {

    /**
     * pid and sharedMemoryHandle are longs, but the capacity is an int, which caps it at
     * Integer.MAX_VALUE.
     */
    @MessageField
    private long pid;
    @MessageField
    private long sharedMemoryHandle;
    @MessageField
    private int sharedMemoryCapacity;
    @MessageField
    private int clientWidth;
    @MessageField
    private int clientHeight;
    /**
     * The rectangle is stored as given. Any consistency between it, the client size and the
     * shared-memory capacity is left to the code that reads the message.
     */
    @MessageField
    private int rectX;
    @MessageField
    private int rectY;
    @MessageField
    private int rectWidth;
    @MessageField
    private int rectHeight;
    /**
     * The file path is kept next to the handle; the class does not choose between them.
     */
    @MessageField
    private String memoryFilePath;
    /**
     * The scale factor is a double, while every size and position here is an int.
     */
    @MessageField
    private double deviceScaleFactor;

    public OnPaintMessage(int uid) {
        super(uid);
    }

    public OnPaintMessage(int uid,
                          long pid,
                          long sharedMemoryHandle,
                          int sharedMemoryCapacity,
                          int clientWidth,
                          int clientHeight,
                          int rectX,
                          int rectY,
                          int rectWidth,
                          int rectHeight,
                          String memoryFilePath,
                          double deviceScaleFactor) {
        super(uid);
        this.pid = pid;
        this.sharedMemoryHandle = sharedMemoryHandle;
        this.sharedMemoryCapacity = sharedMemoryCapacity;
        this.clientWidth = clientWidth;
        this.clientHeight = clientHeight;
        this.rectX = rectX;
        this.rectY = rectY;
        this.rectWidth = rectWidth;
        this.rectHeight = rectHeight;
        this.memoryFilePath = memoryFilePath;
        this.deviceScaleFactor = deviceScaleFactor;
    }

    public long getPid() {
        return pid;
    }

    public long getSharedMemoryHandle() {
        return sharedMemoryHandle;
    }

    public int getSharedMemoryCapacity() {
        return sharedMemoryCapacity;
    }

    public int getClientWidth() {
        return clientWidth;
    }

    public int getClientHeight() {
        return clientHeight;
    }

    public int getRectX() {
        return rectX;
    }

    public int getRectY() {
        return rectY;
    }

    public int getRectWidth() {
        return rectWidth;
    }

    public int getRectHeight() {
        return rectHeight;
    }

    public String getMemoryFilePath() {
        return memoryFilePath;
    }

    public double getDeviceScaleFactor() {
        return deviceScaleFactor;
    }

    /**
     * Starts straight with pid, leaving out getType and getUID, which the other messages print
     * first.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("OnPaintMessage{");
        sb.append("pid=").append(pid);
        sb.append(", sharedMemoryHandle=").append(sharedMemoryHandle);
        sb.append(", sharedMemoryCapacity=").append(sharedMemoryCapacity);
        sb.append(", clientWidth=").append(clientWidth);
        sb.append(", clientHeight=").append(clientHeight);
        sb.append(", rectX=").append(rectX);
        sb.append(", rectY=").append(rectY);
        sb.append(", rectWidth=").append(rectWidth);
        sb.append(", rectHeight=").append(rectHeight);
        sb.append(", memoryFilePath='").append(memoryFilePath).append('\'');
        sb.append(", deviceScaleFactor=").append(deviceScaleFactor);
        sb.append('}');
        return sb.toString();
    }
}
