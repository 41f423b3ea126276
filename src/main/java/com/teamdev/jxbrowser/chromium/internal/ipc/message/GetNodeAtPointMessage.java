/*
 * Holds a point (x, y), a second pair localX and localY, and four Strings: nodeInfo,
 * urlElementInfo, absoluteImageURL and absoluteLinkURL. Everything is set at once by the
 * nine-argument constructor and read back through plain getters; nothing is validated or derived.
 * With the uid-only constructor the four ints are 0 and the four Strings null.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class GetNodeAtPointMessage extends DataMessage {

    @MessageField
    private int x;

    @MessageField
    private int y;

    @MessageField
    private String nodeInfo;

    @MessageField
    private String urlElementInfo;

    @MessageField
    private int localX;

    @MessageField
    private int localY;

    @MessageField
    private String absoluteImageURL;

    @MessageField
    private String absoluteLinkURL;

    public GetNodeAtPointMessage(int uid) {
        super(uid);
    }

    /**
     * Argument order matters because several arguments share a type: x and y, then nodeInfo and
     * urlElementInfo, then localX and localY, then the image URL before the link URL. Swapping two
     * adjacent ints or Strings still compiles but stores them in the wrong fields.
     */
    public GetNodeAtPointMessage(int uid, int x, int y, String nodeInfo, String urlElementInfo, int localX, int localY,
                                 String absoluteImageURL, String absoluteLinkURL) {
        super(uid);
        this.x = x;
        this.y = y;
        this.nodeInfo = nodeInfo;
        this.urlElementInfo = urlElementInfo;
        this.localX = localX;
        this.localY = localY;
        this.absoluteImageURL = absoluteImageURL;
        this.absoluteLinkURL = absoluteLinkURL;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String getNodeInfo() {
        return nodeInfo;
    }

    public String getURLElementInfo() {
        return urlElementInfo;
    }

    public int getLocalX() {
        return localX;
    }

    public int getLocalY() {
        return localY;
    }

    public String getAbsoluteImageURL() {
        return absoluteImageURL;
    }

    public String getAbsoluteLinkURL() {
        return absoluteLinkURL;
    }

    @Override
    public String toString() {
        return "GetNodeAtPointMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", x=" + x +
                ", y=" + y +
                ", nodeInfo='" + nodeInfo + '\'' +
                ", urlElementInfo='" + urlElementInfo + '\'' +
                ", localX=" + localX +
                ", localY=" + localY +
                ", absoluteImageURL='" + absoluteImageURL + '\'' +
                ", absoluteLinkURL='" + absoluteLinkURL + '\'' +
                '}';
    }
}
