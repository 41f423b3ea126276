/*
 * Drives window.open and a target=_blank link through a real Browser and checks the PopupHandler
 * contract. Each handler records what it was asked into a BlockingQueue. The test thread then
 * reads those calls back in order with 20 second polls instead of sharing state with the callback
 * thread. Returning null or throwing refuses the popup. Returning a container gives that container
 * the popup's bounds and a new Browser that goes on loading the popup URL.
 */
package com.teamdev.jxbrowser.chromium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * B9, popups, through the library and the Chromium stand-in: window.open asks the PopupHandler,
 * and a popup it allows comes to its container as a Browser that loads the popup's page.
 */
class PopupsTest {

    @Test
    void containerGetsTheLoadedPopup(@TempDir Path dir) throws Exception {
        BehindLicence.start();
        Files.writeString(dir.resolve("main.html"), "<title>Main</title>");
        Files.writeString(dir.resolve("side.html"), "<title>Side panel</title><p>side</p>");
        BlockingQueue<Object> popups = new LinkedBlockingQueue<>();
        Browser browser = new Browser();
        browser.setPopupHandler(params -> {
            // The frame name comes first, so the window.open('crash.html', 'x') call below shows
            // up as "x " followed by its URL.
            popups.add(params.getFrameName() + " " + params.getURL());
            if (params.getURL().endsWith("ads.html")) {
                // Null refuses the popup, so the page's window.open returns null.
                return null;
            }
            if (params.getURL().endsWith("crash.html")) {
                // A throwing handler is treated like a refusal: window.open still returns null and
                // the page script keeps running.
                throw new IllegalStateException("a slip of the handler");
            }
            // The container runs after the handler, so the queue holds the request string, then
            // the Rectangle, then the Browser, which is the order the polls below read them in.
            return (popup, bounds) -> {
                popups.add(bounds);
                popups.add(popup);
            };
        });
        String main = dir.resolve("main.html").toUri().toString();
        Browser.invokeAndWaitFinishLoadingMainFrame(browser, b -> b.loadURL(main), 20);

        // refused, and failed: no window
        assertTrue(browser.executeJavaScriptAndReturnValue("window.open('ads.html') === null"
                + " && window.open('crash.html', 'x') === null").getBooleanValue());
        assertTrue(((String) popups.poll(20, TimeUnit.SECONDS)).endsWith("/ads.html"));
        assertTrue(((String) popups.poll(20, TimeUnit.SECONDS)).startsWith("x "));
        assertTrue(browser.executeJavaScriptAndReturnValue("window.open('side.html', 'side', "
                + "'left=10,top=20,width=300,height=200') !== null").getBooleanValue());
        String asked = (String) popups.poll(20, TimeUnit.SECONDS);
        assertTrue(asked.startsWith("side ") && asked.endsWith("/side.html"), asked);
        // The bounds come from the features string: left=10, top=20, width=300 and height=200 give
        // Rectangle(10, 20, 300, 200).
        assertEquals(new Rectangle(10, 20, 300, 200), popups.poll(20, TimeUnit.SECONDS));
        Browser popup = (Browser) popups.poll(20, TimeUnit.SECONDS);
        // The popup is handed over before its page has loaded, so this waits up to 200 times 100
        // ms, 20 seconds, for the title.
        for (int i = 0; i < 200 && !popup.getTitle().equals("Side panel"); i++) {
            Thread.sleep(100);
        }
        assertEquals("Side panel", popup.getTitle());
        // Dropping the "side " prefix the handler added leaves the URL the handler was asked with,
        // which is the URL the popup must have loaded.
        assertEquals(asked.substring("side ".length()), popup.getURL());
        popup.dispose();
        browser.dispose();
    }

    @Test
    void aClickOnALinkWithTargetBlankOpensAPopup(@TempDir Path dir) throws Exception {
        BehindLicence.start();
        Files.writeString(dir.resolve("side.html"), "<title>Side</title>");
        Path main = Files.writeString(dir.resolve("main.html"),
                "<a id='side' href='side.html' target='_blank'>side</a>");
        BlockingQueue<Object> popups = new LinkedBlockingQueue<>();
        Browser browser = new Browser();
        browser.setPopupHandler(params -> {
            popups.add(params.getURL());
            return (popup, bounds) -> popups.add(popup);
        });
        try {
            Browser.invokeAndWaitFinishLoadingMainFrame(browser,
                    b -> b.loadURL(main.toUri().toString()), 20);
            browser.executeJavaScript("document.getElementById('side').click()");
            assertTrue(((String) popups.poll(20, TimeUnit.SECONDS)).endsWith("/side.html"));
            Browser popup = (Browser) popups.poll(20, TimeUnit.SECONDS);
            Waits.await(() -> popup.getTitle().equals("Side"));
            // The link opened a new window rather than navigating the page that holds it.
            assertTrue(browser.getURL().endsWith("/main.html"));
            popup.dispose();
        } finally {
            browser.dispose();
        }
    }
}
