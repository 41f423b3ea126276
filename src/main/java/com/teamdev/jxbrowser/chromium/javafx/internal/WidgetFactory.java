/*
 * Picks the widget for a browser by its type: a heavyweight browser gets a HeavyWeightWidget, and
 * any other type gets a LightWeightWidget.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserType;

/**
 * Creates the widget that matches the browser's type.
 */
public class WidgetFactory {
    public static Widget create(Browser browser) {
        if (browser.getType() == BrowserType.HEAVYWEIGHT) {
            return new HeavyWeightWidget(browser);
        }
        return new LightWeightWidget(browser);
    }
}
