/*
 * Pairs a browser context id with a spell checker language name, both as @MessageField values. The
 * uid-only constructor leaves the id 0 and the name null.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class SetSpellCheckerLanguageMessage extends DataMessage {
    @MessageField
    private int browserContextId;
    @MessageField
    private String languageName;

    public SetSpellCheckerLanguageMessage(int uid) {
        super(uid);
    }

    /**
     * The name is stored exactly as given, with no trimming, case change or check against known
     * languages.
     */
    public SetSpellCheckerLanguageMessage(int uid, int browserContextId, String languageName) {
        super(uid);
        this.browserContextId = browserContextId;
        this.languageName = languageName;
    }

    public int getBrowserContextId() {
        return this.browserContextId;
    }

    public String getLanguageName() {
        return this.languageName;
    }

    public String toString() {
        return "SetSpellCheckerLanguageMessage{type=" + getType() + ", uid=" + getUID() + ", browserContextId=" + this.browserContextId + ", languageName=" + this.languageName + '}';
    }
}
