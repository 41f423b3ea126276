/*
 * Holds one String, plugins, under a uid. The getter is named getPluginsInfo rather than after the
 * field, and it returns null when the uid-only constructor was used.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class GetPluginsMessage extends DataMessage {

    @MessageField
    private String plugins;

    public GetPluginsMessage(int uid) {
        super(uid);
    }

    public GetPluginsMessage(int uid, String plugins) {
        super(uid);
        this.plugins = plugins;
    }

    public String getPluginsInfo() {
        return plugins;
    }

    @Override
    public String toString() {
        return "GetPluginsMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", plugins='" + plugins + '\'' +
                '}';
    }
}
