/*
 * Holds a word for a dictionary and a success flag for the outcome. The two-argument constructor
 * starts success at false, and the three-argument one sets it directly.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class AddWordToDictionaryMessage extends DataMessage {

    @MessageField
    private String word;

    @MessageField
    private boolean success;

    public AddWordToDictionaryMessage(final int uid) {
        super(uid);
    }

    public AddWordToDictionaryMessage(final int uid, final String word) {
        super(uid);
        this.word = word;
        // This matches the field default, so of the constructors shown only the three-argument one
        // can make success true.
        this.success = false;
    }

    public AddWordToDictionaryMessage(final int uid, final String word,
                                      final boolean success) {
        super(uid);
        this.word = word;
        this.success = success;
    }

    public String getWord() {
        return word;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("AddWordToDictionaryMessage");
        sb.append("{type=").append(getType());
        sb.append(", uid=").append(getUID());
        sb.append(", word=").append(word);
        sb.append(", success=").append(success);
        sb.append('}');
        return sb.toString();
    }
}
