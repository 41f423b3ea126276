/*
 * Holds a device scale factor as a double next to the uid given to DataMessage, read back through
 * a getter and printed by toString.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class GetDeviceScaleFactorMessage extends DataMessage {

    @MessageField
    private double deviceScaleFactor;

    public GetDeviceScaleFactorMessage(int uid) {
        super(uid);
    }

    /**
     * The float argument is widened to double: 2.0f stays 2.0, but 1.1f is stored as
     * 1.100000023841858, so an equality test against the double literal 1.1 fails.
     */
    public GetDeviceScaleFactorMessage(int uid, float deviceScaleFactor) {
        super(uid);
        this.deviceScaleFactor = deviceScaleFactor;
    }

    public double getDeviceScaleFactor() {
        return deviceScaleFactor;
    }

    @Override
    public String toString() {
        return "GetDeviceScaleFactorMessage{" +
                "type=" + getType() +
                ", uid = " + getUID() +
                ", deviceScaleFactor=" + deviceScaleFactor +
                '}';
    }
}
