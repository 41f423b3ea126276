package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * This message is the notification from client that we have processed notification
 * about javascript dialog which was received earlier.
 * and now we need to send user input to server if any
 *
 */
public class CloseJavaScriptDialogMessage extends DataMessage {

    @MessageField
    private int dialogId;

    @MessageField
    private boolean success;

    @MessageField
    private String userInput;

    public CloseJavaScriptDialogMessage(int uid) {
        super(uid);
    }

    public CloseJavaScriptDialogMessage(final int uid, final int dialogId,
                                        final boolean success, final String userInput) {
        super(uid);
        this.dialogId = dialogId;
        this.success = success;
        this.userInput = userInput;
    }

    public int getDialogID() {
        return dialogId;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getUserInput() {
        return userInput;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CloseJavaScriptDialogMessage");
        sb.append("{type=").append(getType());
        sb.append(", uid=").append(getUID());
        sb.append(", dialogId=").append(dialogId);
        sb.append(", success=").append(success);
        sb.append(", userInput='").append(userInput).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
