/*
 * Holds a process-wide list of showing widgets: each widget adds itself when shown and removes
 * itself when hidden, and a widget that gains focus walks a copy to unfocus the others.
 */
package com.teamdev.jxbrowser.chromium.swing.internal;

import java.util.ArrayList;
import java.util.List;

public class HeavyWeightWidgets {
  private static final HeavyWeightWidgets INSTANCE = new HeavyWeightWidgets();
  private final List<HeavyWeightWidget> widgets = new ArrayList<HeavyWeightWidget>();

  public static HeavyWeightWidgets getInstance() {
    return INSTANCE;
  }

  private HeavyWeightWidgets() {
  }

  public void add(HeavyWeightWidget widget) {
    // Adding a widget that is already listed does nothing, so repeated show events leave one
    // entry.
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
