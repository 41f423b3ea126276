/*
 * Carries a replacement word, plus a misspelling hash and a suggestion index, as @MessageField
 * values. The two constructors differ in the updateStatistics flag: supplying hash and index sets
 * it true, and supplying only the word leaves it false. A reader can use the flag to tell which
 * fields were actually given.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class ReplaceMisspelledWordMessage extends DataMessage {
    @MessageField
    private int misspellingHash;
    @MessageField
    private int suggestionIndex;
    @MessageField
    private String word;
    @MessageField
    private boolean updateStatistics;

    public ReplaceMisspelledWordMessage(int uid) {
        super(uid);
    }

    /**
     * Chains to the word-only constructor, which stores word and sets updateStatistics false; the
     * assignments after it then record hash and index and switch the flag to true.
     */
    public ReplaceMisspelledWordMessage(int uid, int misspellingHash, int suggestionIndex, String word) {
        this(uid, word);
        this.misspellingHash = misspellingHash;
        this.suggestionIndex = suggestionIndex;
        this.updateStatistics = true;
    }

    /**
     * Leaves hash and index at 0, so with updateStatistics false those zeros are defaults, not
     * supplied values.
     */
    public ReplaceMisspelledWordMessage(int uid, String word) {
        super(uid);
        this.word = word;
        this.updateStatistics = false;
    }

    public int getMisspellingHash() {
        return this.misspellingHash;
    }

    public int getSuggestionIndex() {
        return this.suggestionIndex;
    }

    public String getWord() {
        return this.word;
    }

    public boolean isUpdateStatistics() {
        return this.updateStatistics;
    }

    public String toString() {
        return "ReplaceMisspelledWordMessage{type=" + getType() + ", uid=" + getUID() + ", misspellingHash=" + this.misspellingHash + ", suggestionIndex=" + this.suggestionIndex + ", word='" + this.word + "'" + ", updateStatistics=" + this.updateStatistics + '}';
    }
}
