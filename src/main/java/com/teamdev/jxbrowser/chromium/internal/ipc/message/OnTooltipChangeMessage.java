/*
 * Data message holding one tooltip string. It is null after the uid-only constructor and is
 * printed in quotes by toString, so an empty tooltip shows as ''.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnTooltipChangeMessage extends DataMessage {

    @MessageField
    private String tooltipText;

    public OnTooltipChangeMessage(int uid) {
        super(uid);
    }

    public OnTooltipChangeMessage(int uid, String tooltipText) {
        super(uid);
        this.tooltipText = tooltipText;
    }

    public String getTooltipText() {
        return tooltipText;
    }

    @Override
    public String toString() {
        return "OnTooltipChangeMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", tooltipText='" + tooltipText + '\'' +
                '}';
    }
}
