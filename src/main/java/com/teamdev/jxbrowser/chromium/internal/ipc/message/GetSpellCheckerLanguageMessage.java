/*
 * Holds an int browserContextId and a String language under one uid; no constructor here accepts a
 * language, and toString prints the language without quotes.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class GetSpellCheckerLanguageMessage extends DataMessage {

    @MessageField
    private int browserContextId;

    @MessageField
    private String language;

    public GetSpellCheckerLanguageMessage(int uid) {
        super(uid);
    }

    /**
     * language is set to an empty string so getLanguage and toString give "" rather than null. The
     * uid-only constructor instead leaves language null and browserContextId 0.
     */
    public GetSpellCheckerLanguageMessage(int uid, int browserContextId) {
        super(uid);
        this.browserContextId = browserContextId;
        this.language = "";
    }

    public int getBrowserContextId() {
        return browserContextId;
    }

    public String getLanguage() {
        return language;
    }

    @Override
    public String toString() {
        return "GetSpellCheckerLanguageMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", browserContextId=" + browserContextId +
                ", language=" + language +
                '}';
    }
}
