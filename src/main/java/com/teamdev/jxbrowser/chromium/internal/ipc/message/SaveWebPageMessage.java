/*
 * Carries a file path, a directory path, an integer save type and a result flag as @MessageField
 * values. The full constructor sets result to false explicitly, and the uid-only one leaves it at
 * the same default. As a result, a newly built message holds false whichever constructor is used.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class SaveWebPageMessage extends DataMessage {
    @MessageField
    private String filePath;
    @MessageField
    private String dirPath;
    @MessageField
    private int saveType;
    @MessageField
    private boolean result;

    public SaveWebPageMessage(int uid) {
        super(uid);
    }

    public SaveWebPageMessage(int uid, String filePath, String dirPath, int saveType) {
        super(uid);
        this.filePath = filePath;
        this.dirPath = dirPath;
        this.saveType = saveType;
        this.result = false;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public String getDirPath() {
        return this.dirPath;
    }

    /**
     * Returns the raw int as stored; no conversion to a named save type happens in this class.
     */
    public int getSaveTypeValue() {
        return this.saveType;
    }

    public boolean getResult() {
        return this.result;
    }

    public String toString() {
        return "SaveWebPageMessage{type=" + getType() + ", uid=" + getUID() + ", filePath='" + this.filePath + ", dirPath='" + this.dirPath + ", result='" + this.result + '}';
    }
}
