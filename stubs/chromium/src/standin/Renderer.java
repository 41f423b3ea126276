package standin;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * Part of the Chromium stand-in (a plain program written for this project, not Chromium): the
 * thread a browser's page runs on, as Chromium's renderer main thread. Scripts and DOM calls run
 * on it one at a time, in the order they came. While a script waits for the library (a call to a
 * Java object), the thread runs what the library sends meanwhile, so the Java method may read the
 * script's objects or the DOM. The thread ends when it has been idle a while and starts again
 * with the next task.
 */
final class Renderer {

    private static final long IDLE_SECONDS = 30;
    private static final Map<BrowserState, Renderer> renderers = new WeakHashMap<>();
    private static final ExecutorService waiters = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Renderer Waiter");
        thread.setDaemon(true);
        return thread;
    });

    private final int browserId;
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private Thread thread;

    private Renderer(int browserId) {
        this.browserId = browserId;
    }

    static Renderer of(BrowserState browser) {
        synchronized (renderers) {
            return renderers.computeIfAbsent(browser, b -> new Renderer(b.id));
        }
    }

    void execute(Runnable task) {
        synchronized (this) {
            tasks.add(task);
            if (thread == null) {
                thread = new Thread(this::loop, "Renderer " + browserId);
                thread.setDaemon(true);
                thread.start();
            }
        }
    }

    /**
     * Runs the task on the renderer thread and waits for its value; called from another thread.
     */
    <T> T call(Supplier<T> task) {
        CompletableFuture<T> result = new CompletableFuture<>();
        execute(() -> {
            try {
                result.complete(task.get());
            } catch (RuntimeException e) {
                result.completeExceptionally(e);
            }
        });
        try {
            return result.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException("the renderer of browser " + browserId + " failed", e);
        }
    }

    /**
     * Posts a message to the library and waits for its answer; on the renderer thread the tasks
     * that come meanwhile run while it waits. A channel that closes throws
     * IllegalStateException, as Connection.post does.
     */
    <T extends Message> T post(Connection channel, T message) {
        if (Thread.currentThread() != thread) {
            return channel.post(message);
        }
        CompletableFuture<T> reply = CompletableFuture.supplyAsync(() -> channel.post(message),
                waiters);
        while (!reply.isDone()) {
            try {
                Runnable task = tasks.poll(10, TimeUnit.MILLISECONDS);
                if (task != null) {
                    run(task);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        try {
            return reply.join();
        } catch (CompletionException e) {
            throw e.getCause() instanceof IllegalStateException
                    ? (IllegalStateException) e.getCause() : e;
        }
    }

    private void loop() {
        while (true) {
            Runnable task;
            try {
                task = tasks.poll(IDLE_SECONDS, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                task = null;
            }
            if (task == null) {
                synchronized (this) {
                    if (tasks.isEmpty()) {
                        thread = null;
                        return;
                    }
                }
                continue;
            }
            run(task);
        }
    }

    private void run(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            ChromiumStandIn.log("the renderer of browser " + browserId + " failed: " + e);
        }
    }
}
