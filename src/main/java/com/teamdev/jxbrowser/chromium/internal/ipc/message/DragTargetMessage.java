/*
 * Carries one drag-and-drop event toward a drop target: its phase, the pointer position in client
 * and screen coordinates, the allowed operation, key modifiers and the dragged payload as URL,
 * title, text, HTML, custom data and HTML base URL. The full constructor turns its Flag and
 * WebDragOperation arguments into int codes, and the getters hand back those raw ints. The nested
 * enums map codes back to constants. WebDragOperation.fromSwing converts an AWT drop action into a
 * WebDragOperation before construction.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import java.awt.dnd.DnDConstants;

public class DragTargetMessage extends DataMessage {

    @MessageField
    private int flag;
    @MessageField
    private int clientX;
    @MessageField
    private int clientY;
    @MessageField
    private int screenX;
    @MessageField
    private int screenY;
    @MessageField
    private int operations;
    @MessageField
    private int keyModifiers;
    @MessageField
    private String url;
    @MessageField
    private String urlTitle;
    @MessageField
    private String text;
    @MessageField
    private String html;
    @MessageField
    private String customData;
    @MessageField
    private String htmlBaseURL;

    /**
     * Leaves every field at its Java default, 0 or null, so a flag of 0 reads as
     * DragTargetDragEnter if passed to Flag.valueOf.
     */
    public DragTargetMessage(int uid) {
        super(uid);
    }

    /**
     * Both enum arguments are dereferenced, so a null flag or webDragOperation throws
     * NullPointerException. The String payload arguments may be null and are stored as they are.
     */
    public DragTargetMessage(int uid, Flag flag, int clientX, int clientY, int screenX, int screenY,
                             WebDragOperation webDragOperation, int keyModifiers, String url, String urlTitle,
                             String text, String html, String customData, String htmlBaseURL) {
        super(uid);
        this.flag = flag.value;
        this.clientX = clientX;
        this.clientY = clientY;
        this.screenX = screenX;
        this.screenY = screenY;
        this.operations = webDragOperation.value;
        this.keyModifiers = keyModifiers;
        this.url = url;
        this.urlTitle = urlTitle;
        this.text = text;
        this.html = html;
        this.customData = customData;
        this.htmlBaseURL = htmlBaseURL;
    }

    /**
     * Returns the raw code; pass it to Flag.valueOf to get the constant, which throws for any code
     * outside 0 to 3.
     */
    public int getFlag() {
        return flag;
    }

    public int getClientX() {
        return clientX;
    }

    public int getClientY() {
        return clientY;
    }

    public int getScreenX() {
        return screenX;
    }

    public int getScreenY() {
        return screenY;
    }

    /**
     * Holds the single WebDragOperation code chosen at construction, for example 16 for
     * WebDragOperationMove.
     */
    public int getOperations() {
        return operations;
    }

    public int getKeyModifiers() {
        return keyModifiers;
    }

    public String getURL() {
        return url;
    }

    public String getURLTitle() {
        return urlTitle;
    }

    public String getText() {
        return text;
    }

    public String getHTML() {
        return html;
    }

    public String getCustomData() {
        return customData;
    }

    public String getHTMLBaseURL() {
        return htmlBaseURL;
    }

    @Override
    public String toString() {
        return "DragTargetMessage{" +
                "type=" + getType() +
                ", uid = " + getUID() +
                ", flag=" + flag +
                ", clientX=" + clientX +
                ", clientY=" + clientY +
                ", screenX=" + screenX +
                ", screenY=" + screenY +
                ", operations=" + operations +
                ", keyModifiers=" + keyModifiers +
                ", url='" + url + '\'' +
                ", urlTitle='" + urlTitle + '\'' +
                ", text='" + text + '\'' +
                ", html='" + html + '\'' +
                ", customData='" + customData + '\'' +
                ", htmlBaseURL='" + htmlBaseURL + '\'' +
                '}';
    }

    public enum Flag {
        DragTargetDragEnter(0),
        DragTargetDragLeave(1),
        DragTargetDragOver(2),
        DragTargetDrop(3);

        private final int value;

        Flag(int value) {
            this.value = value;
        }

        public static Flag valueOf(int value) {
            for (Flag flag : values()) {
                if (flag.value == value) {
                    return flag;
                }
            }
            throw new IllegalArgumentException("Unsupported value: " + value);
        }
    }

    /**
     * The codes are distinct powers of two, and WebDragOperationEvery is -1, whose
     * two's-complement form has every bit set.
     */
    public enum WebDragOperation {
        WebDragOperationNone(0),
        WebDragOperationCopy(1),
        WebDragOperationLink(2),
        WebDragOperationGeneric(4),
        WebDragOperationPrivate(8),
        WebDragOperationMove(16),
        WebDragOperationDelete(32),
        WebDragOperationEvery(-1);

        private final int value;

        WebDragOperation(int value) {
            this.value = value;
        }

        /**
         * Matches only an exact code: a combined mask such as 3 (Copy plus Link) matches no
         * constant and throws IllegalArgumentException.
         */
        public static WebDragOperation valueOf(int value) {
            for (WebDragOperation operation : values()) {
                if (operation.value == value) {
                    return operation;
                }
            }
            throw new IllegalArgumentException("Unsupported value: " + value);
        }

        /**
         * Maps one DnDConstants action to a WebDragOperation, and the two sets of codes differ.
         * For example, Swing ACTION_MOVE (2) becomes WebDragOperationMove (16), not
         * WebDragOperationLink, which is 2, so raw Swing values must not go to valueOf.
         * ACTION_COPY_OR_MOVE collapses to copy, and any other value, such as a mix that includes
         * ACTION_LINK, falls back to WebDragOperationNone.
         */
        public static WebDragOperation fromSwing(int value) {
            WebDragOperation operation = WebDragOperationNone;
            if (value == DnDConstants.ACTION_COPY) {
                operation = WebDragOperationCopy;
            } else if (value == DnDConstants.ACTION_MOVE) {
                operation = WebDragOperationMove;
            } else if (value == DnDConstants.ACTION_LINK) {
                operation = WebDragOperationLink;
            } else if (value == DnDConstants.ACTION_NONE) {
                operation = WebDragOperationNone;
            } else if (value == DnDConstants.ACTION_COPY_OR_MOVE) {
                operation = WebDragOperationCopy;
            }
            return operation;
        }

    }
}
