/*
 * Keeps one process-wide list of heavyweight widgets, reached through getInstance.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal;

import java.util.ArrayList;
import java.util.List;

public class HeavyWeightWidgets {
    private static final HeavyWeightWidgets instance = new HeavyWeightWidgets();

    private final List<HeavyWeightWidget> widgets = new ArrayList<HeavyWeightWidget>();

    public static HeavyWeightWidgets getInstance() {
        return instance;
    }

    private HeavyWeightWidgets() {
    }

    public void add(HeavyWeightWidget widget) {
        // Duplicates are skipped, so adding a widget twice leaves one entry, and a single remove
        // clears it.
        if (!widgets.contains(widget)) {
            widgets.add(widget);
        }
    }

    public void remove(HeavyWeightWidget widget) {
        widgets.remove(widget);
    }

    public List<HeavyWeightWidget> getWidgets() {
        // Returns a copy, so callers can iterate while widgets are added or removed.
        return new ArrayList<HeavyWeightWidget>(widgets);
    }
}
