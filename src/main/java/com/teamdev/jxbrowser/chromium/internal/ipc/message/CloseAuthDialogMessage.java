package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * This message is the notification from client that we have processed notification
 * about authentication request which was received earlier.
 * and now we need to send username and password to server that requested authentication.
 *
 */
public class CloseAuthDialogMessage extends DataMessage {

    /**
     * Identifies which browser context the authentication dialog belongs to.
     */
    @MessageField
    private int browserContextId;

    @MessageField
    private int dialogId;

    @MessageField
    private boolean success;

    @MessageField
    private String username;

    @MessageField
    private String password;

    public CloseAuthDialogMessage(int uid) {
        super(uid);
    }

    public CloseAuthDialogMessage(final int uid, final int browserContextId,
                                  final int dialogId, final boolean success,
                                  final String username, final String password) {
        super(uid);
        this.browserContextId = browserContextId;
        this.dialogId = dialogId;
        // When success is false the username and password are still sent as given, possibly null.
        this.success = success;
        this.username = username;
        this.password = password;
    }

    public int getBrowserContextId() {
        return browserContextId;
    }

    public int getDialogID() {
        return dialogId;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CloseAuthDialogMessage");
        sb.append("{type=").append(getType());
        sb.append(", uid=").append(getUID());
        sb.append(", browserContextId=").append(browserContextId);
        sb.append(", dialogId=").append(dialogId);
        sb.append(", success=").append(success);
        sb.append(", username='").append(username).append('\'');
        // The password is left out, so tracing this message does not expose it.
        sb.append(", password=***");
        sb.append('}');
        return sb.toString();
    }
}
