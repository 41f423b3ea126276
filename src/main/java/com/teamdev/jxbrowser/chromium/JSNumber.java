/*
 * Holds a script number as a Java double and gives it out as the narrower primitive types.
 */
package com.teamdev.jxbrowser.chromium;

public class JSNumber extends JSPrimitive<Double> {

    private final double value;

    JSNumber(double value) {
        this.value = value;
    }

    public int getInteger() {
        // Narrowing casts truncate toward zero, so 2.9 gives 2 and -2.9 gives -2, while NaN gives
        // 0.
        return (int) value;
    }

    public long getLong() {
        return (long) value;
    }

    public float getFloat() {
        return (float) value;
    }

    public double getDouble() {
        return value;
    }

    public byte getByte() {
        // The double is cast to int and then to byte, so 300.0 gives 44.
        return (byte) value;
    }

    public short getShort() {
        return (short) value;
    }

    @Override
    public boolean isNumber() {
        return true;
    }

    @Override
    public double getNumberValue() {
        return value;
    }

    @Override
    public JSNumber asNumber() {
        return this;
    }

    @Override
    public Double getValue() {
        return value;
    }
}
