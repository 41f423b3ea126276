/*
 * Reports one plugin, given as a string, together with whether it is available. Unlike the plugin
 * string, the availability flag has a setter, so it can be changed after construction.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnRequestPluginStateMessage extends DataMessage {

    @MessageField
    private String plugin;
    @MessageField
    private boolean isAvailable;

    public OnRequestPluginStateMessage(int uid) {
        super(uid);
    }

    public OnRequestPluginStateMessage(int uid, String plugin, boolean isAvailable) {
        super(uid);
        this.plugin = plugin;
        this.isAvailable = isAvailable;
    }

    public String getPluginRepresentation() {
        return plugin;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    /**
     * This is the only mutator here; the plugin string stays as constructed.
     */
    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    @Override
    public String toString() {
        return "OnRequestPluginStateMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", plugin='" + plugin + '\'' +
                ", isAvailable=" + isAvailable +
                '}';
    }
}
