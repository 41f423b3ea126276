package com.teamdev.jxbrowser.chromium.javafx.internal.dialogs;

import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;

/**
 * Background loop that fires the source's event on the FX thread until its flag is cleared.
 */
final class EventPoller implements Runnable {
  EventPoller(PrintDialog$23 source) {
    this.source = source;
  }

  // While the source's flag is set, hands a new event to its handler on the FX thread every 80 ms.
  public final void run() {
    while (source.val$a.get()) {
      // Each tick queues a fresh event rather than blocking this thread on the handler.
      Platform.runLater(new Runnable() {
        public final void run() {
          poller.source.val$b.handle((Event) poller.source.val$c.createEvent());
        }

        private EventPoller poller;
        {
          poller = EventPoller.this;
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

  final PrintDialog$23 source;
}
