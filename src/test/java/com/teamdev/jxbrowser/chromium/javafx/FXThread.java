/*
 * Test helper that starts the JavaFX toolkit at most once per JVM and lets test threads run code
 * on the JavaFX application thread and wait for the result. `call` is the core: it posts the task
 * with `Platform.runLater` and blocks on a future for at most 10 seconds. `run`, `dialog` and
 * `press` are all built on `call`, so every scene-graph read or change they make happens on the FX
 * thread. `start` must come first, because tasks posted before the toolkit runs are never
 * executed.
 */
package com.teamdev.jxbrowser.chromium.javafx;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Starts the JavaFX toolkit once for the tests, runs code on its thread and finds the dialogs it
 * shows.
 */
public final class FXThread {
    /**
     * Guarded by the class lock through the synchronized `start`, so concurrent test classes
     * cannot both attempt a startup.
     */
    private static boolean started;

    private FXThread() {
    }

    public static synchronized void start() {
        if (!started) {
            try {
                // `Platform.startup` throws `IllegalStateException` when the toolkit is already
                // running in this JVM, so that case counts as started rather than as a failure.
                Platform.startup(() -> { });
            } catch (IllegalStateException alreadyStarted) {
                // started by an earlier test class
            }
            // Without this, closing the last window (for example a test dialog) would shut the
            // toolkit down and later `runLater` tasks would never run.
            Platform.setImplicitExit(false);
            started = true;
        }
    }

    /**
     * Must not be called from the FX thread itself: the posted task would queue behind the blocked
     * caller and the wait would time out.
     */
    public static <T> T call(Callable<T> callable) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                // Any `Throwable`, including a failed assertion, is caught here and passed to the
                // future. `get` rethrows it to the test thread wrapped in an `ExecutionException`.
                result.complete(callable.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        // Throws `TimeoutException` if the FX thread does not finish the task within 10 seconds.
        return result.get(10, TimeUnit.SECONDS);
    }

    public static void run(Runnable runnable) throws Exception {
        call(() -> {
            runnable.run();
            return null;
        });
    }

    /**
     * The shown window of the given title, waited for up to 10 seconds.
     */
    public static Window dialog(String title) throws Exception {
        // 100 polls with a 100 ms sleep between them gives roughly the 10 seconds promised above.
        // Each poll reads the window list on the FX thread through `call`.
        for (int i = 0; i < 100; i++) {
            Window found = call(() -> {
                for (Window window : Window.getWindows()) {
                    if (window.isShowing() && window instanceof Stage
                            && title.equals(((Stage) window).getTitle())) {
                        return window;
                    }
                }
                return null;
            });
            if (found != null) {
                return found;
            }
            // The sleep happens on the test thread, between polls, so the FX thread stays free to
            // open the dialog.
            Thread.sleep(100);
        }
        throw new AssertionError("no window \"" + title + "\" shown");
    }

    /**
     * Presses the window's button of the given text.
     */
    public static void press(Window window, String text) throws Exception {
        run(() -> {
            // `lookupAll` matches by the `button` style class, so the first node with that class
            // whose text equals the argument is fired. An `AssertionError` thrown when nothing
            // matches reaches the caller through `call`.
            for (Node node : window.getScene().getRoot().lookupAll(".button")) {
                if (((Button) node).getText().equals(text)) {
                    ((Button) node).fire();
                    return;
                }
            }
            throw new AssertionError("no button " + text);
        });
    }
}
