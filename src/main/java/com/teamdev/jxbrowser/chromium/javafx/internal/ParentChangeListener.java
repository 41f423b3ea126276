/*
 * Shows the widget view's rendering and input handling when it gains a parent node, and hides them
 * when it loses one, relying on the view's guards against repeated calls.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Parent;

final class ParentChangeListener implements ChangeListener<Parent> {
    private LightWeightWidgetView view;

    ParentChangeListener(LightWeightWidgetView view) {
        this.view = view;
    }

    public final void changed(
            ObservableValue<? extends Parent> observable,
            Parent prevValue, Parent newValue) {
        if (newValue != null) {
            view.showRenderView();
        } else {
            view.hideRenderView();
        }
    }
}
