/*
 * Carries the answer to a download request across the IPC channel: the item id says which download
 * it is about, and either the destination file or the cancel flag gives the outcome. The fields
 * marked with MessageField are the ones written to and read from the message data.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Answers OnBeforeDownload: the file the download with the given id is written to, or cancel
 * when the download is refused.
 */
public class DownloadTargetDeterminedMessage extends DataMessage {

    @MessageField
    private int itemId;

    @MessageField
    private String destinationFile;

    @MessageField
    private boolean cancel;

    /**
     * MessageFactory builds empty messages through this constructor before deserialize fills them;
     * until then itemId is 0, destinationFile is null and cancel is false.
     */
    public DownloadTargetDeterminedMessage(int uid) {
        super(uid);
    }

    public DownloadTargetDeterminedMessage(int uid, int itemId, String destinationFile,
                                           boolean cancel) {
        super(uid);
        this.itemId = itemId;
        this.destinationFile = destinationFile;
        this.cancel = cancel;
    }

    public int getItemId() {
        return itemId;
    }

    public String getDestinationFile() {
        return destinationFile;
    }

    public boolean isCancel() {
        return cancel;
    }

    @Override
    public String toString() {
        return "DownloadTargetDeterminedMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", itemId=" + itemId +
                ", destinationFile='" + destinationFile + '\'' +
                ", cancel=" + cancel +
                '}';
    }
}
