package standin;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.ForwardKeyboardMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ForwardMouseMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ForwardMouseWheelMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnCursorChangeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnPaintMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnTooltipChangeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetBoundsMessage;

import org.jsoup.nodes.Element;

import java.awt.Rectangle;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the Chromium stand-in (a plain program written for this project, not Chromium): the
 * view's side of a browser. Pages are not rendered: each size the view sends is answered with an
 * OnPaint of a blank (white) frame of that size, written to the browser's frame file in the layout
 * stubs/native's updatePixels reads. The page has no layout, so the pointer is always over the
 * body: a mouse move shows the body's title attribute as the tooltip and its CSS cursor as the
 * cursor, a left press without Shift clears the selection, a right press shows the context menu
 * (ContextMenus), and Ctrl+A selects the whole page.
 * Focus changes, presses, keys and wheel turns are logged.
 */
final class Render {

    /* java.awt.event ids and masks, the values the library's views send. */
    private static final int MOUSE_PRESSED = 501;
    private static final int MOUSE_MOVED = 503;
    private static final int MOUSE_ENTERED = 504;
    private static final int MOUSE_EXITED = 505;
    private static final int MOUSE_DRAGGED = 506;
    private static final int KEY_PRESSED = 401;
    private static final int BUTTON1 = 1;
    private static final int BUTTON3 = 3;
    private static final int SHIFT_DOWN_MASK = 64;
    private static final int CTRL_DOWN_MASK = 128;
    private static final int VK_A = 0x41;
    /* The CSS cursor of each of Chromium's cursor types, in Chromium's order (the library reads
       the type as this index); the panning types after all-scroll have no CSS keyword. */
    private static final List<String> CURSORS = Arrays.asList("default", "crosshair", "pointer",
            "text", "wait", "help", "e-resize", "n-resize", "ne-resize", "nw-resize", "s-resize",
            "se-resize", "sw-resize", "w-resize", "ns-resize", "ew-resize", "nesw-resize",
            "nwse-resize", "col-resize", "row-resize", "all-scroll", null, null, null, null, null,
            null, null, null, "move", "vertical-text", "cell", "context-menu", "alias", "progress",
            "no-drop", "copy", "none", "not-allowed", "zoom-in", "zoom-out", "grab", "grabbing");
    private static final Pattern CURSOR =
            Pattern.compile("(?i)(?:^|;)\\s*cursor\\s*:\\s*([a-z-]+)");

    /**
     * What the stand-in knows of a browser's view: its frame file and the cursor and tooltip it
     * shows.
     */
    static final class View {
        Path frame;
        int cursor;
        String tooltip = "";
    }

    void onMessage(BrowserState browser, Connection channel, Message message) {
        switch (message.getType()) {
            case SetBounds:
                paint(browser, channel, ((SetBoundsMessage) message).getBounds());
                break;
            case Focus:
            case Unfocus:
                ChromiumStandIn.log("browser " + browser.id + ": " + message.getType());
                break;
            case ForwardMouse:
                mouse(browser, channel, (ForwardMouseMessage) message);
                break;
            case ForwardMouseWheel:
                // A wheel turn is only logged and the page never scrolls, unlike Chromium.
                ForwardMouseWheelMessage wheel = (ForwardMouseWheelMessage) message;
                ChromiumStandIn.log("browser " + browser.id + ": wheel " + wheel.getUnitsToScroll()
                        + " at " + wheel.getX() + "," + wheel.getY() + " modifiers "
                        + wheel.getModifiers());
                break;
            case ForwardKeyboard:
                key(browser, (ForwardKeyboardMessage) message);
                break;
            default:
        }
    }

    /**
     * Writes a white frame of the new size (to a new file moved over the old one, so the library
     * never reads a half-written frame) and tells the library to paint all of it.
     */
    private static void paint(BrowserState browser, Connection channel, Rectangle bounds) {
        int width = bounds.width;
        int height = bounds.height;
        if (width <= 0 || height <= 0) {
            return;
        }
        // Each pixel the int 0xFFFFFFFF (opaque white), stored little-endian: four 0xFF bytes.
        byte[] pixels = new byte[width * height * 4];
        Arrays.fill(pixels, (byte) 0xFF);
        Path frame;
        try {
            synchronized (browser) {
                if (browser.view.frame == null) {
                    browser.view.frame = Files.createTempFile("jxb-frame-" + browser.id + "-",
                            ".argb");
                    browser.view.frame.toFile().deleteOnExit();
                }
                frame = browser.view.frame;
            }
            Path next = Files.createTempFile(frame.getParent(), "jxb-frame-", ".part");
            try (FileChannel file = FileChannel.open(next, StandardOpenOption.WRITE)) {
                ByteBuffer buffer = ByteBuffer.wrap(pixels);
                while (buffer.hasRemaining()) {
                    file.write(buffer);
                }
            }
            Files.move(next, frame, StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            ChromiumStandIn.log("failed to write the frame of browser " + browser.id + ": " + e);
            return;
        }
        channel.send(new OnPaintMessage(uid(), ProcessHandle.current().pid(), 0, pixels.length,
                width, height, 0, 0, width, height, frame.toString(), 1.0));
    }

    private static void mouse(BrowserState browser, Connection channel, ForwardMouseMessage mouse) {
        int type = mouse.getEventType();
        if (type == MOUSE_MOVED || type == MOUSE_ENTERED || type == MOUSE_DRAGGED) {
            hover(browser, channel);
        } else if (type == MOUSE_EXITED) {
            showTooltip(browser, channel, "");
        } else if (type != MOUSE_PRESSED) {
            ChromiumStandIn.log("browser " + browser.id + ": mouse " + type + " button "
                    + mouse.getButton() + " at " + mouse.getX() + "," + mouse.getY());
        } else {
            ChromiumStandIn.log("browser " + browser.id + ": press of button " + mouse.getButton()
                    + " at " + mouse.getX() + "," + mouse.getY() + " clicks "
                    + mouse.getClickCount() + " modifiers " + mouse.getModifiers());
            // A left press collapses the selection; with Shift it would extend it.
            if (mouse.getButton() == BUTTON1 && (mouse.getModifiers() & SHIFT_DOWN_MASK) == 0) {
                synchronized (browser) {
                    browser.selectedText = "";
                    browser.selectedHTML = "";
                }
            }
            // B9: a right press shows the context menu there, as Chromium does on Linux.
            if (mouse.getButton() == BUTTON3) {
                ContextMenus.show(browser, mouse.getX(), mouse.getY());
            }
        }
    }

    /**
     * Ctrl+A is the only key that acts here; in Chromium keys also type into focused fields and
     * trigger the page's key handlers.
     */
    private static void key(BrowserState browser, ForwardKeyboardMessage key) {
        ChromiumStandIn.log("browser " + browser.id + ": key " + key.getEventType() + " code "
                + key.getWindowsKeyCode() + " char " + (int) key.getKeyChar() + " modifiers "
                + key.getModifiers());
        synchronized (browser) {
            if (key.getEventType() == KEY_PRESSED && key.getWindowsKeyCode() == VK_A
                    && (key.getModifiers() & CTRL_DOWN_MASK) != 0) {
                PageTools.executeCommand(browser, browser.mainFrameId, "SelectAll");
            }
        }
    }

    /**
     * The pointer is over the body: its title and cursor show, each sent when it changed.
     */
    private static void hover(BrowserState browser, Connection channel) {
        // The tooltip and cursor always come from the body's own title and inline style, while
        // Chromium uses the element under the pointer and its computed cursor.
        String title = "";
        String style = "";
        synchronized (browser) {
            Element body = browser.document == null ? null : browser.document.body();
            if (body != null) {
                title = body.attr("title");
                style = body.attr("style");
            }
        }
        Matcher matcher = CURSOR.matcher(style);
        String keyword = matcher.find() ? matcher.group(1).toLowerCase() : "default";
        // "auto" and unknown keywords are the pointer (0).
        int cursor = Math.max(0, CURSORS.indexOf(keyword));
        boolean changed;
        synchronized (browser) {
            changed = cursor != browser.view.cursor;
            browser.view.cursor = cursor;
        }
        if (changed) {
            channel.send(new OnCursorChangeMessage(uid(), cursor, new byte[0], 0, 0, 0, 0));
        }
        showTooltip(browser, channel, title);
    }

    private static void showTooltip(BrowserState browser, Connection channel, String text) {
        synchronized (browser) {
            if (text.equals(browser.view.tooltip)) {
                return;
            }
            browser.view.tooltip = text;
        }
        channel.send(new OnTooltipChangeMessage(uid(), text));
    }

    private static int uid() {
        return MessageUIDGenerator.generate();
    }
}
