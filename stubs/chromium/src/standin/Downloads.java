package standin;

import com.teamdev.jxbrowser.chromium.internal.HttpHeadersExImpl;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ChangeDownloadStateMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.DownloadTargetDeterminedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnBeforeDownloadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDownloadUpdatedMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the Chromium stand-in (a plain program written for this project, not Chromium): the
 * downloads. An http(s) response that Chromium would not show becomes a download (Network asks
 * isDownload once the headers are in): one that says Content-Disposition: attachment, or whose
 * type the page cannot show (PDF only while the viewer plugin is available, see PageFeatures).
 * Its navigation fails with ERR_ABORTED (Loader) and the library is asked (OnBeforeDownload, with
 * the file name the response suggests in ~/Downloads); its answer (DownloadTargetDetermined)
 * cancels the download or names the file. The body is then read from the connection, block by
 * block, into "<file>.crdownload", which becomes the file when all has come; each block is told
 * to the library (OnDownloadUpdated on the Main channel). ChangeDownloadState pauses (no more
 * reading until resumed), resumes and cancels (reading stops and the partial file is deleted); a
 * transfer that breaks off ends as canceled. The delegate hears of a download's
 * request up to its headers, not of its body.
 */
final class Downloads {

    /* ChangeDownloadState's states, as MutableDownloadItem sends them. */
    private static final int PAUSE = 0;
    private static final int RESUME = 1;
    private static final int CANCEL = 2;
    private static final int BLOCK = 8192;
    private static final Pattern FILENAME_EXT =
            Pattern.compile("(?i)filename\\*\\s*=\\s*[\\w-]+'[^']*'([^;\\s]+)");
    private static final Pattern FILENAME =
            Pattern.compile("(?i)filename\\s*=\\s*(\"[^\"]*\"|[^;]+)");
    /* The text types Chromium downloads instead of showing (Blink does not render them). */
    private static final List<String> UNSHOWN_TEXT = Arrays.asList("text/csv",
            "text/comma-separated-values", "text/tab-separated-values", "text/calendar",
            "text/vcard", "text/x-vcard", "text/rtf");

    private static final AtomicInteger ids = new AtomicInteger();
    private static final Map<Integer, Item> items = new ConcurrentHashMap<>();

    /** One download: what the library was told and how far the transfer is. */
    private static final class Item {
        final int id;
        final ChromiumStandIn process;
        final String url;
        final String mimeType;
        final HttpURLConnection connection;
        final long total;
        Path destination;
        long received;
        long started;
        boolean paused;
        boolean canceled;
        boolean completed;
        boolean transferring;

        Item(int id, ChromiumStandIn process, String url, String mimeType,
             HttpURLConnection connection, long total, Path destination) {
            this.id = id;
            this.process = process;
            this.url = url;
            this.mimeType = mimeType;
            this.connection = connection;
            this.total = total;
            this.destination = destination;
        }
    }

    private Downloads() {
    }

    /**
     * Whether a response the main frame gets is saved rather than shown: error pages and responses
     * without a type are shown.
     */
    static boolean isDownload(BrowserState browser, int status, HttpHeadersExImpl headers) {
        if (status < 200 || status >= 300) {
            return false;
        }
        String disposition = headers.getHeader("Content-Disposition");
        if (disposition != null
                && disposition.trim().toLowerCase(Locale.ROOT).startsWith("attachment")) {
            return true;
        }
        String type = Network.mimeType(headers.getHeader("Content-Type"));
        if (type.isEmpty() || type.startsWith("image/") || type.startsWith("audio/")
                || type.startsWith("video/") || type.endsWith("+xml") || type.endsWith("/xml")
                || type.equals("application/json") || type.equals("application/javascript")) {
            return false;
        }
        if (type.startsWith("text/")) {
            return UNSHOWN_TEXT.contains(type);
        }
        return !PageFeatures.pluginAvailable(browser, type);
    }

    /**
     * The response of a download, its body not read yet.
     */
    static Network.Response response(String url, int status, HttpHeadersExImpl headers,
                                     HttpURLConnection connection) {
        Network.Response response = new Network.Response(url, status,
                headers.getHeader("Content-Type"), null);
        response.headers = headers;
        response.download = connection;
        return response;
    }

    /**
     * Asks the library about the download; nothing is read before it answers.
     */
    static void start(ChromiumStandIn process, BrowserState browser, Network.Response response) {
        String disposition = response.headers.getHeader("Content-Disposition");
        // Only existing files count in picking a free name, so two downloads of the same name that
        // start together get the same destination; Chromium also reserves the paths of downloads
        // in progress.
        Path destination = unique(Path.of(System.getProperty("user.home"), "Downloads")
                .resolve(fileName(response.url, disposition)));
        Item item = new Item(ids.incrementAndGet(), process, response.url,
                Network.mimeType(response.contentType), response.download,
                Math.max(0, response.download.getContentLengthLong()), destination);
        items.put(item.id, item);
        browser.browserChannel.send(new OnBeforeDownloadMessage(uid(), item.id, item.url,
                item.mimeType, destination.toString(), false, false, false, 0, item.total, 0,
                percent(item)));
    }

    /**
     * The library's answer to OnBeforeDownload and its pause, resume and cancel.
     */
    static void onMessage(Message message) {
        if (message instanceof DownloadTargetDeterminedMessage) {
            DownloadTargetDeterminedMessage target = (DownloadTargetDeterminedMessage) message;
            Item item = items.get(target.getItemId());
            if (item == null) {
                return;
            }
            if (target.isCancel()) {
                cancel(item);
                return;
            }
            synchronized (item) {
                if (item.transferring || item.canceled) {
                    return;
                }
                item.destination = Path.of(target.getDestinationFile());
                item.transferring = true;
            }
            Thread thread = new Thread(() -> transfer(item), "Download " + item.id);
            thread.setDaemon(true);
            thread.start();
            return;
        }
        ChangeDownloadStateMessage change = (ChangeDownloadStateMessage) message;
        Item item = items.get(change.getItemId());
        if (item == null) {
            return;
        }
        if (change.getState() == CANCEL) {
            cancel(item);
            return;
        }
        boolean pause = change.getState() == PAUSE;
        synchronized (item) {
            if (change.getState() != PAUSE && change.getState() != RESUME || item.paused == pause) {
                return;
            }
            item.paused = pause;
            item.notifyAll();
        }
        update(item);
    }

    /**
     * The library hears of it at once. A transfer that runs stops at its next block and deletes
     * its partial file (dropping the connection from here would wait for a read that blocks).
     */
    private static void cancel(Item item) {
        boolean transferring;
        synchronized (item) {
            if (item.canceled || item.completed) {
                return;
            }
            item.canceled = true;
            transferring = item.transferring;
            item.notifyAll();
        }
        items.remove(item.id);
        if (!transferring) {
            item.connection.disconnect();
        }
        update(item);
    }

    private static void transfer(Item item) {
        Path destination;
        synchronized (item) {
            destination = item.destination;
            item.started = System.currentTimeMillis();
        }
        Path partial = destination.resolveSibling(destination.getFileName() + ".crdownload");
        boolean broken = false;
        try {
            if (destination.getParent() != null) {
                Files.createDirectories(destination.getParent());
            }
            try (InputStream in = item.connection.getInputStream();
                 OutputStream out = Files.newOutputStream(partial)) {
                byte[] buffer = new byte[BLOCK];
                for (int read; goesOn(item) && (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                    synchronized (item) {
                        item.received += read;
                    }
                    update(item);
                }
            }
            synchronized (item) {
                if (!item.canceled) {
                    broken = item.total > 0 && item.received != item.total;
                    if (!broken) {
                        Files.move(partial, destination, StandardCopyOption.REPLACE_EXISTING);
                        item.completed = true;
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            ChromiumStandIn.log("download " + item.id + " of " + item.url + " ended: " + e);
            broken = true;
        } finally {
            item.connection.disconnect();
            if (!isCompleted(item)) {
                try {
                    Files.deleteIfExists(partial);
                } catch (IOException e) {
                    ChromiumStandIn.log("failed to delete " + partial + ": " + e);
                }
            }
            boolean told;
            synchronized (item) {
                told = item.canceled;
                // A transfer that broke off ends as canceled here, while Chromium marks it
                // interrupted, a state from which it can be resumed.
                item.canceled = item.canceled || broken;
            }
            items.remove(item.id);
            if (!told) {
                update(item);
            }
        }
    }

    /**
     * Waits while the download is paused; false once it is canceled.
     */
    private static boolean goesOn(Item item) throws InterruptedException {
        synchronized (item) {
            while (item.paused && !item.canceled) {
                item.wait();
            }
            return !item.canceled;
        }
    }

    private static boolean isCompleted(Item item) {
        synchronized (item) {
            return item.completed;
        }
    }

    private static void update(Item item) {
        OnDownloadUpdatedMessage message;
        synchronized (item) {
            long elapsed = Math.max(1, System.currentTimeMillis() - item.started);
            message = new OnDownloadUpdatedMessage(uid(), item.id, item.url, item.mimeType,
                    item.destination.toString(), item.paused, item.canceled, item.completed,
                    item.started == 0 ? 0 : item.received * 1000 / elapsed, item.total,
                    item.received, percent(item));
        }
        item.process.sendMain(message);
    }

    /** -1 while the size is not known, as Chromium gives. */
    private static int percent(Item item) {
        return item.total > 0 ? (int) (item.received * 100 / item.total) : -1;
    }

    /**
     * The name Content-Disposition gives (filename* first), else the URL's last path segment,
     * else "download"; characters a file name cannot hold become "_".
     */
    static String fileName(String url, String disposition) {
        String name = null;
        if (disposition != null) {
            Matcher extended = FILENAME_EXT.matcher(disposition);
            Matcher plain = FILENAME.matcher(disposition);
            if (extended.find()) {
                // The charset named before the quote is ignored and the name is always decoded as
                // UTF-8, while Chromium decodes it by the charset named, ISO-8859-1 as well.
                name = URLDecoder.decode(extended.group(1).replace("+", "%2B"),
                        StandardCharsets.UTF_8);
            } else if (plain.find()) {
                name = plain.group(1).trim().replaceAll("^\"|\"$", "");
            }
        }
        if (name == null || name.isBlank()) {
            String path = URI.create(url).getPath();
            name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
            name = URLDecoder.decode(name.replace("+", "%2B"), StandardCharsets.UTF_8);
        }
        name = name.replaceAll("[/\\\\\\x00-\\x1f]", "_").trim();
        return name.isEmpty() || name.equals(".") || name.equals("..") ? "download" : name;
    }

    /**
     * The path, or "name (1).ext", "name (2).ext", ... when a file has the name already.
     */
    static Path unique(Path path) {
        String name = path.getFileName().toString();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        Path candidate = path;
        for (int i = 1; Files.exists(candidate); i++) {
            candidate = path.resolveSibling(base + " (" + i + ")" + extension);
        }
        return candidate;
    }

    private static int uid() {
        return MessageUIDGenerator.generate();
    }
}
