package com.teamdev.jxbrowser.chromium.javafx.internal.dialogs;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * Background loop that hands the held press event to the handler on the FX thread until the flag
 * is cleared; the state of a step button's auto-repeat in PrintDialog.NumericSpinner.
 */
final class EventPoller implements Runnable {
  EventPoller(AtomicBoolean autoRepeat, EventHandler<MouseEvent> handler,
              PrintDialog.NumericSpinner.ValueHolder<MouseEvent> valueHolder) {
    this.autoRepeat = autoRepeat;
    this.handler = handler;
    this.valueHolder = valueHolder;
  }

  // While the flag is set, hands the event to the handler on the FX thread every 80 ms.
  public final void run() {
    while (autoRepeat.get()) {
      // Each tick queues a step rather than blocking this thread on the handler.
      Platform.runLater(new Runnable() {
        public final void run() {
          handler.handle(valueHolder.getValue());
        }
      });
      try {
        // An interrupt only ends this sleep early. The flag is restored, so later sleeps also
        // return at once and the loop spins until the flag clears.
        TimeUnit.MILLISECONDS.sleep(80);
      } catch (InterruptedException ignored) {
        Thread.currentThread().interrupt();
      }
    }
  }

  final AtomicBoolean autoRepeat;
  final EventHandler<MouseEvent> handler;
  final PrintDialog.NumericSpinner.ValueHolder<MouseEvent> valueHolder;
}
