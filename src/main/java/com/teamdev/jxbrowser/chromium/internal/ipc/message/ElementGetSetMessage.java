/*
 * Carries one attribute or content operation on a DOM element identified by a native pointer. The
 * Flag picks the operation: set, get, remove or test an attribute, list attributes, or read or
 * write inner HTML or inner text. attrName names the attribute, and returnValue and success carry
 * the outcome. The Flag is stored as its int code and decoded again on each getFlag call.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class ElementGetSetMessage extends DataMessage {

    @MessageField
    private int flag;
    @MessageField
    private long elementPtr;
    @MessageField
    private String attrName;
    @MessageField
    private String returnValue;
    @MessageField
    private boolean success;

    public ElementGetSetMessage(int uid) {
        super(uid);
    }

    /**
     * A null flag throws NullPointerException when its value is read.
     */
    public ElementGetSetMessage(int uid, Flag flag, long pointer, String attrName,
                                String returnValue, boolean success) {
        super(uid);
        this.flag = flag.value;
        this.elementPtr = pointer;
        this.attrName = attrName;
        this.returnValue = returnValue;
        this.success = success;
    }

    /**
     * Decodes the stored code on every call, and a code outside 0 to 8 throws
     * IllegalArgumentException. A message built with the uid-only constructor reads as SetAttr,
     * because its code defaults to 0.
     */
    public Flag getFlag() {
        return Flag.valueOf(flag);
    }

    public long getElementPtr() {
        return elementPtr;
    }

    public String getAttrName() {
        return attrName;
    }

    public String getReturnValue() {
        return returnValue;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "ElementGetSetMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", flag=" + flag +
                ", elementPtr=" + elementPtr +
                ", attrName='" + attrName + '\'' +
                ", returnValue='" + returnValue + '\'' +
                ", success=" + success +
                '}';
    }

    public enum Flag {
        SetAttr(0),
        GetAttr(1),
        RemoveAttr(2),
        HasAttr(3),
        SetInnerHTML(4),
        GetInnerHTML(5),
        GetAttributes(6),
        SetInnerText(7),
        GetInnerText(8);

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
}
