/*
 * Carries one cookie operation and its outcome in a single data message. The int flag picks the
 * operation by a code listed in the nested FlagType. A host, a begin and end time pair, and a
 * cookie's name, value, domain, path, creation and expiration times and secure and HttpOnly bits
 * describe what it acts on. success and numDeleted hold the result. Every field is marked with
 * @MessageField, and only getters read them back.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class ModifyCookiesMessage extends DataMessage {

    /**
     * Leaves every field at its Java default: flag 0, strings null, times and numDeleted 0,
     * booleans false.
     */
    public ModifyCookiesMessage(int uid) {
        super(uid);
    }

    /**
     * Stores every argument as given, without checks; flag is a raw int, so a caller passes a code
     * such as FlagType.SetCookie.getValue(), which is 5, rather than the enum itself.
     */
    public ModifyCookiesMessage(int uid,
                                int flag,
                                String host,
                                long beginTime,
                                long endTime,
                                String cookieName,
                                String cookieValue,
                                String cookieDomain,
                                String cookiePath,
                                long cookieCreationTime,
                                long cookieExpirationTime,
                                boolean cookieSecure,
                                boolean cookieHttpOnly,
                                boolean success,
                                int numDeleted) {
        super(uid);
        this.flag = flag;
        this.host = host;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.cookieName = cookieName;
        this.cookieValue = cookieValue;
        this.cookieDomain = cookieDomain;
        this.cookiePath = cookiePath;
        this.cookieCreationTime = cookieCreationTime;
        this.cookieExpirationTime = cookieExpirationTime;
        this.cookieSecure = cookieSecure;
        this.cookieHttpOnly = cookieHttpOnly;
        this.success = success;
        this.numDeleted = numDeleted;
    }

    /**
     * Returns the raw code, which is never checked against FlagType, so any int set at
     * construction comes back unchanged.
     */
    public int getFlag() {
        return flag;
    }

    public String getHost() {
        return host;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getCookieName() {
        return cookieName;
    }

    public String getCookieValue() {
        return cookieValue;
    }

    public String getCookieDomain() {
        return cookieDomain;
    }

    public String getCookiePath() {
        return cookiePath;
    }

    public long getCookieCreationTime() {
        return cookieCreationTime;
    }

    public long getCookieExpirationTime() {
        return cookieExpirationTime;
    }

    public boolean isCookieSecure() {
        return cookieSecure;
    }

    public boolean isCookieHttpOnly() {
        return cookieHttpOnly;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Zero unless the full constructor supplied a count.
     */
    public int getNumDeleted() {
        return numDeleted;
    }

    /**
     * String fields are wrapped in single quotes, so a null cookie name prints as 'null' with the
     * quotes.
     */
    @Override
    public String toString() {
        return "ModifyCookiesMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", flag=" + flag +
                ", host='" + host + '\'' +
                ", beginTime=" + beginTime +
                ", endTime=" + endTime +
                ", cookieName='" + cookieName + '\'' +
                ", cookieValue='" + cookieValue + '\'' +
                ", cookieDomain='" + cookieDomain + '\'' +
                ", cookiePath='" + cookiePath + '\'' +
                ", cookieCreationTime=" + cookieCreationTime +
                ", cookieExpirationTime=" + cookieExpirationTime +
                ", cookieSecure=" + cookieSecure +
                ", cookieHttpOnly=" + cookieHttpOnly +
                ", success=" + success +
                ", numDeleted=" + numDeleted +
                '}';
    }

    /**
     * getValue returns the explicit number rather than the ordinal, so reordering the constants
     * keeps each code; at present the two coincide, running from 0 to 5.
     */
    public enum FlagType {
        DeleteAll(0),
        DeleteAllHost(1),
        DeleteAllRange(2),
        DeleteAllSession(3),
        DeleteCookie(4),
        SetCookie(5);

        public final int getValue() {
            return value;
        }

        private FlagType(int value) {
            this.value = value;
        }

        private final int value;
    }

    /**
     * Holds a FlagType code but is typed int; nothing in this class converts it back to the enum.
     */
    @MessageField
    private int flag;
    @MessageField
    private String host;
    @MessageField
    private long beginTime;
    @MessageField
    private long endTime;
    @MessageField
    private String cookieName;
    @MessageField
    private String cookieValue;
    @MessageField
    private String cookieDomain;
    @MessageField
    private String cookiePath;
    @MessageField
    private long cookieCreationTime;
    @MessageField
    private long cookieExpirationTime;
    @MessageField
    private boolean cookieSecure;
    @MessageField
    private boolean cookieHttpOnly;
    /**
     * success and numDeleted form the result part; the uid-only constructor leaves them false and
     * 0.
     */
    @MessageField
    private boolean success;
    @MessageField
    private int numDeleted;
}
