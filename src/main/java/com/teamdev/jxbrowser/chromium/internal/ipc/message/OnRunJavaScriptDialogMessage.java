/*
 * Describes a JavaScript dialog to show: a dialog id, the origin URL, an accept-language string,
 * an int message type, the message text, a default prompt text and a reload flag. The
 * eight-argument constructor fixes every value, and getters read them. toString wraps every string
 * field in single quotes.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnRunJavaScriptDialogMessage extends DataMessage {

    @MessageField
    private int dialogId;
    @MessageField
    private String originURL;
    @MessageField
    private String acceptLang;
    /**
     * An int code passed through unchanged; this class attaches no meaning to its values.
     */
    @MessageField
    private int messageType;
    @MessageField
    private String messageText;
    /**
     * Stored regardless of messageType; nothing here checks the two against each other.
     */
    @MessageField
    private String defaultPromptText;
    @MessageField
    private boolean isReload;

    public OnRunJavaScriptDialogMessage(int uid) {
        super(uid);
    }

    /**
     * The String parameters originURL and acceptLang sit side by side, as do messageText and
     * defaultPromptText. Swapping either pair causes no compile error, so keep the declared order.
     */
    public OnRunJavaScriptDialogMessage(int uid, int dialogId, String originURL, String acceptLang,
                                        int messageType, String messageText,
                                        String defaultPromptText, boolean isReload) {
        super(uid);
        this.dialogId = dialogId;
        this.originURL = originURL;
        this.acceptLang = acceptLang;
        this.messageType = messageType;
        this.messageText = messageText;
        this.defaultPromptText = defaultPromptText;
        this.isReload = isReload;
    }

    public int getDialogID() {
        return dialogId;
    }

    public String getOriginURL() {
        return originURL;
    }

    public String getAcceptLang() {
        return acceptLang;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getDefaultPromptText() {
        return defaultPromptText;
    }

    public boolean isReload() {
        return isReload;
    }

    @Override
    public String toString() {
        return "OnRunJavaScriptDialogMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", dialogId=" + dialogId +
                ", originURL='" + originURL + '\'' +
                ", acceptLang='" + acceptLang + '\'' +
                ", messageType=" + messageType +
                ", messageText='" + messageText + '\'' +
                ", defaultPromptText='" + defaultPromptText + '\'' +
                ", isReload=" + isReload +
                '}';
    }
}
