/*
 * Carries an authentication request for a dialog: the browser context and dialog ids, the URL,
 * host, port, scheme and realm, a proxy flag, and the username and password. The full constructor
 * sets all values, and afterwards they are only read through getters.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnRunAuthDialogMessage extends DataMessage {

    @MessageField
    private int browserContextId;
    @MessageField
    private int dialogId;
    @MessageField
    private String url;
    /**
     * The port is held apart from host and url, and this class does not derive it from either, so
     * the three can disagree if the sender sets them that way.
     */
    @MessageField
    private int port;
    @MessageField
    private String host;
    @MessageField
    private String scheme;
    @MessageField
    private String realm;
    @MessageField
    private boolean isProxy;
    @MessageField
    private String username;
    @MessageField
    private String password;

    /**
     * Leaves all six strings null, port and both ids 0, and isProxy false.
     */
    public OnRunAuthDialogMessage(int uid) {
        super(uid);
    }

    /**
     * The eleven-argument order puts port before host, the reverse of the usual host:port form;
     * keep call sites in this order.
     */
    public OnRunAuthDialogMessage(int uid, int browserContextId, int dialogId, String url,
                                  int port, String host, String scheme, String realm,
                                  boolean isProxy, String username, String password) {
        super(uid);
        this.browserContextId = browserContextId;
        this.dialogId = dialogId;
        this.url = url;
        this.port = port;
        this.host = host;
        this.scheme = scheme;
        this.realm = realm;
        this.isProxy = isProxy;
        this.username = username;
        this.password = password;
    }

    public int getBrowserContextId() {
        return browserContextId;
    }

    public int getDialogID() {
        return dialogId;
    }

    public String getURL() {
        return url;
    }

    public int getPort() {
        return port;
    }

    public String getHost() {
        return host;
    }

    public String getScheme() {
        return scheme;
    }

    public String getRealm() {
        return realm;
    }

    public boolean isProxy() {
        return isProxy;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Returns the stored string unmasked; the masking in toString does not reach this getter, so
     * callers must keep its result out of logs themselves.
     */
    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        // The password is left out, so a log that prints this message does not print the
        // credential.
        return "OnRunAuthDialogMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", browserContextId=" + browserContextId +
                ", dialogId=" + dialogId +
                ", url='" + url + '\'' +
                ", port=" + port +
                ", host='" + host + '\'' +
                ", scheme='" + scheme + '\'' +
                ", realm='" + realm + '\'' +
                ", isProxy=" + isProxy +
                ", username='" + username + '\'' +
                ", password=***" +
                '}';
    }
}
