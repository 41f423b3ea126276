package com.teamdev.jxbrowser.chromium;

import java.awt.Color;

/**
 * The parameters of a colour chooser: it starts with the page's colour and the handler stores
 * the chosen one with {@link #setColor(Color)}.
 */
public final class ColorChooserParams {
    private Color color;

    public ColorChooserParams(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    /**
     * Replaces the starting colour, so getColor returns the page's colour only until this is
     * called.
     */
    public void setColor(Color color) {
        this.color = color;
    }
}
