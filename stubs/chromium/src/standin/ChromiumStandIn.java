package standin;

import com.teamdev.jxbrowser.chromium.internal.ipc.ChannelType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CreateBrowserMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The Chromium stand-in: a plain Java program written for this project, NOT Chromium. It renders
 * nothing; it lets the library's own IPC code run by answering its messages. The library starts
 * it through the jxbrowser-chromium launcher with the arguments ChromiumProcess passes: the
 * server's port, the library JVM's pid, then Chromium switches (of which it reads the remote
 * debugging ones). It opens the Main channel, opens a Browser channel for each
 * CreateBrowserMessage (and the browser's Render channel with its first load), answers through
 * Dispatch, and exits when the library shuts it down or the Main channel closes.
 */
public final class ChromiumStandIn {

    private final int port;
    private final List<String> switches;
    private final Dispatch dispatch = new Dispatch(this);
    private final Map<Integer, BrowserState> browsers = new ConcurrentHashMap<>();
    private final AtomicLong frameIds = new AtomicLong();
    private final Map<Integer, Double> defaultZoomLevels = new ConcurrentHashMap<>();
    private final CountDownLatch mainClosed = new CountDownLatch(1);
    private Connection main;

    private ChromiumStandIn(int port, List<String> switches) {
        this.port = port;
        this.switches = switches;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            log("usage: jxbrowser-chromium <port> <pid> [switches...]");
            System.exit(2);
        }
        ChromiumStandIn process = new ChromiumStandIn(Integer.parseInt(args[0]),
                Arrays.asList(args).subList(2, args.length));
        log("started for the JVM " + args[1] + ", server port " + args[0]);
        process.run();
        log("the Main channel is closed, exiting");
        System.exit(0);
    }

    static void log(String text) {
        System.out.println("[chromium stand-in] " + text);
        System.out.flush();
    }

    /**
     * The Main channel's id is this process's id, so a restarted process opens a channel of
     * another id.
     */
    private void run() throws IOException, InterruptedException {
        main = Connection.open(port, ProcessHandle.current().pid(), ChannelType.Main, dispatch,
                mainClosed::countDown);
        main.start(-1);
        mainClosed.await();
    }

    /**
     * The browser of a Browser or Render channel: both carry the browser's id as channel id.
     */
    BrowserState browser(Connection channel) {
        return channel.getType() == ChannelType.Main ? null : browsers.get((int) channel.getId());
    }

    List<String> getSwitches() {
        return switches;
    }

    long nextFrameId() {
        return frameIds.incrementAndGet();
    }

    void sendMain(Message message) {
        main.send(message);
    }

    /**
     * The default zoom level of a browser context: the one it was created with, or the one
     * ZoomService set later.
     */
    double getDefaultZoomLevel(int contextId) {
        return defaultZoomLevels.getOrDefault(contextId, 0.0);
    }

    void setDefaultZoomLevel(int contextId, double zoomLevel) {
        defaultZoomLevels.put(contextId, zoomLevel);
    }

    BrowserState openBrowser(CreateBrowserMessage message) {
        defaultZoomLevels.put(message.getContextId(), message.getDefaultZoomLevel());
        BrowserState browser = new BrowserState(message.getChannelId(), message.getContextId(),
                frameIds.incrementAndGet());
        browsers.put(browser.id, browser);
        browser.browserChannel = open(browser, ChannelType.Browser, () -> closeBrowser(browser));
        return browser;
    }

    void openRenderChannel(BrowserState browser) {
        browser.renderChannel = open(browser, ChannelType.Render, () -> {
        });
    }

    private Connection open(BrowserState browser, ChannelType type, Runnable onClosed) {
        try {
            Connection channel = Connection.open(port, browser.id, type, dispatch, onClosed);
            channel.start(browser.id);
            return channel;
        } catch (IOException e) {
            throw new UncheckedIOException("failed to open the " + type + " channel of browser " +
                    browser.id, e);
        }
    }

    /**
     * Closing the Browser channel is what tells the library that the browser is gone.
     */
    void closeBrowser(BrowserState browser) {
        browser.disposing = true;
        browsers.remove(browser.id, browser);
        if (browser.renderChannel != null) {
            browser.renderChannel.close();
        }
        if (browser.browserChannel != null) {
            browser.browserChannel.close();
        }
    }

    void shutdown() {
        for (BrowserState browser : new ArrayList<>(browsers.values())) {
            closeBrowser(browser);
        }
        main.close();
    }
}
