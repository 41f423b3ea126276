/*
 * Writes three HTML files titled One, Two and Three to a class-wide temp directory and checks a
 * shared Browser's navigation history against them. loadThreePages loads about:blank and then the
 * three file URLs, each through invokeAndWaitFinishLoadingMainFrame, so every test starts with
 * Three as the current entry. Indices are computed relative to that current index rather than
 * fixed, since history from an earlier test may still be present. The second test installs a
 * LoadHandler to see which navigations consult it and removes it at the end.
 */
package com.teamdev.jxbrowser.chromium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * B3: the navigation history through the library and the Chromium stand-in.
 */
class HistoryTest {

    /**
     * Static, so one directory is created before start runs and shared by both tests.
     */
    @TempDir
    static Path dir;
    private static Browser browser;
    private static final List<String> pages = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        BehindLicence.start();
        browser = new Browser();
        for (String title : new String[]{"One", "Two", "Three"}) {
            Path page = Files.writeString(dir.resolve(title + ".html"),
                    "<html><head><title>" + title + "</title></head></html>");
            // Tests compare getURL with these exact file URI strings.
            pages.add(page.toUri().toString());
        }
    }

    @AfterAll
    static void stop() {
        browser.dispose();
    }

    private static void loadAndWait(Callback<Browser> load) {
        Browser.invokeAndWaitFinishLoadingMainFrame(browser, load, 20);
    }

    /**
     * Entries: about:blank (the new browser's page), One, Two, Three.
     */
    private static void loadThreePages() {
        loadAndWait(b -> b.loadURL("about:blank"));
        // Earlier entries may remain from a previous test, so only the growth by three is checked.
        int start = browser.getCurrentNavigationEntryIndex();
        for (String page : pages) {
            loadAndWait(b -> b.loadURL(page));
        }
        assertEquals(start + 3, browser.getCurrentNavigationEntryIndex());
    }

    @Test
    void goesBackAndForthThroughTheEntries() {
        loadThreePages();
        int last = browser.getCurrentNavigationEntryIndex();
        // The current entry is the last one, so the count is one more than its index.
        assertEquals(last + 1, browser.getNavigationEntryCount());
        assertTrue(browser.canGoBack());
        assertFalse(browser.canGoForward());

        loadAndWait(Browser::goBack);
        assertEquals(pages.get(1), browser.getURL());
        assertEquals("Two", browser.getTitle());
        assertTrue(browser.canGoForward());
        // With Three at last, Two is at last - 1 and One at last - 2.
        loadAndWait(b -> b.goToIndex(last - 2));
        assertEquals("One", browser.getTitle());
        // From One, an offset of 2 lands on Three.
        loadAndWait(b -> b.goToOffset(2));
        assertEquals(pages.get(2), browser.getURL());
        // From Three, -3 reaches the about:blank entry, and nothing lies ahead.
        assertTrue(browser.canGoToOffset(-3));
        assertFalse(browser.canGoToOffset(1));

        NavigationEntry entry = browser.getNavigationEntryAtIndex(last - 1);
        assertEquals(pages.get(1), entry.getURL());
        assertEquals("Two", entry.getTitle());
        assertEquals("One", browser.getNavigationEntryAtOffset(-2).getTitle());
        assertEquals("Three", browser.getCurrentNavigationEntry().getTitle());
        // An index past the end gives null.
        assertNull(browser.getNavigationEntryAtIndex(last + 5));

        // Removing One, which is not current, shrinks the count to last and moves the current
        // index down by one, leaving Two directly behind Three.
        assertTrue(browser.removeNavigationEntryAtIndex(last - 2));
        assertEquals(last, browser.getNavigationEntryCount());
        assertEquals(last - 1, browser.getCurrentNavigationEntryIndex());
        assertEquals("Two", browser.getNavigationEntryAtOffset(-1).getTitle());
        // Both an index out of range and last - 1, now the current entry, are refused.
        assertFalse(browser.removeNavigationEntryAtIndex(last + 5));
        assertFalse(browser.removeNavigationEntryAtIndex(last - 1));
    }

    @Test
    void aNewLoadDropsTheForwardEntriesAndBackForwardAsksTheHandler() throws Exception {
        loadThreePages();
        int last = browser.getCurrentNavigationEntryIndex();
        // Going back to One and loading Three's URL drops the forward entries Two and Three and
        // adds one entry, so the count becomes last.
        loadAndWait(b -> b.goToOffset(-2));
        loadAndWait(b -> b.loadURL(pages.get(2)));
        assertEquals(last, browser.getNavigationEntryCount());
        assertFalse(browser.canGoForward());

        List<LoadParams> asked = new ArrayList<>();
        boolean[] allowed = {false};
        // onLoad records each call and returns false, which lets the load go on, as the reload
        // below shows; canNavigateOnBackspace decides whether goBack acts.
        browser.setLoadHandler(new LoadHandler() {
            @Override
            public boolean onLoad(LoadParams params) {
                asked.add(params);
                return false;
            }

            @Override
            public boolean canNavigateOnBackspace() {
                return allowed[0];
            }

            @Override
            public boolean onCertificateError(CertificateErrorParams params) {
                return true;
            }
        });
        browser.goBack();
        // A refused goBack may start no load, so the test polls isLoading for up to 20 seconds
        // instead of using the helper, which waits for a finished load.
        long end = System.currentTimeMillis() + 20000;
        while (browser.isLoading() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(browser.isLoading());
        assertEquals(pages.get(2), browser.getURL());
        loadAndWait(Browser::reload);
        assertEquals(pages.get(2), browser.getURL());
        // Only the reload consulted onLoad; the refused goBack did not.
        assertEquals(1, asked.size());
        assertEquals(LoadParams.LoadType.RELOAD, asked.get(0).getType());
        allowed[0] = true;
        // Now allowed, goBack reaches One without another onLoad call.
        loadAndWait(Browser::goBack);
        assertEquals("One", browser.getTitle());
        assertEquals(1, asked.size());
        // Cleared so the shared browser carries no handler into another test.
        browser.setLoadHandler(null);
    }
}
