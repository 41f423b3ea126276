package com.teamdev.jxbrowser.chromium;

import static com.teamdev.jxbrowser.chromium.Waits.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamdev.jxbrowser.chromium.javafx.BrowserView;
import com.teamdev.jxbrowser.chromium.javafx.FXThread;
import com.teamdev.jxbrowser.chromium.javafx.internal.LightWeightWidget;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * B9 through the JavaFX view, the library and the Chromium stand-in (under a display): a right
 * press in the view brings the page's context menu to the ContextMenuHandler, and the item it
 * selects is carried out; the SpellCheckerService's settings and dictionary decide which selected
 * word the menu names misspelled, and its suggestion replaces the word in the page.
 */
class ContextMenuTest {

    private static Browser browser;
    private static Stage stage;
    private static Node canvas;
    private static final BlockingQueue<ContextMenuParams> menus = new LinkedBlockingQueue<>();

    @BeforeAll
    static void start() throws Exception {
        BehindLicence.start();
        FXThread.start();
        browser = new Browser();
        BrowserView view = FXThread.call(() -> new BrowserView(browser));
        stage = FXThread.call(() -> {
            Stage window = new Stage();
            window.setScene(new Scene(view, 320, 200));
            window.show();
            return window;
        });
        canvas = ((LightWeightWidget) view.getChildren().get(0)).getChildren().get(0);
        browser.setContextMenuHandler(menus::add);
    }

    @AfterAll
    static void stop() throws Exception {
        FXThread.run(stage::close);
        browser.dispose();
    }

    @Test
    void menuTextIsReadWithOneCharacterTypeAndFlags() {
        // "{label|TcommandId|EC}" per item, a nested item before the closer
        List<ContextMenuItem> menu = JSContextRegistry.parseContextMenu(
                "{Copy|15|10}{Spell|412|01{Hello|0100|11}}");
        assertEquals(Arrays.asList("Copy", "Spell"), Arrays.asList(menu.get(0).getText(),
                menu.get(1).getText()));
        ContextMenuItem copy = menu.get(0);
        assertEquals(ContextMenuItemType.CHECKABLE_ITEM, copy.getType());
        assertEquals(5, copy.getCommandId());
        assertTrue(copy.isEnabled() && !copy.isChecked());
        ContextMenuItem hello = menu.get(1).getItems().get(0);
        assertEquals(ContextMenuItemType.MENU, menu.get(1).getType());
        assertFalse(menu.get(1).isEnabled());
        assertEquals(100, hello.getCommandId());
        assertTrue(hello.isEnabled() && hello.isChecked());
    }

    @Test
    void theMenuForThePointIsShownAndItsChoiceCarriedOut() throws Exception {
        Browser.invokeAndWaitFinishLoadingMainFrame(browser, b -> b.loadHTML("<p>First</p>"), 20);
        Browser.invokeAndWaitFinishLoadingMainFrame(browser, b -> b.loadHTML(
                "<title>Second</title><p>Second page</p>"), 20);
        // A handler that throws gets its menu; the next one gets the next.
        CountDownLatch thrown = new CountDownLatch(1);
        browser.setContextMenuHandler(menu -> {
            thrown.countDown();
            throw new IllegalStateException("not ready");
        });
        press();
        assertTrue(thrown.await(20, TimeUnit.SECONDS));
        browser.setContextMenuHandler(menus::add);
        ContextMenuParams params = rightPress();
        assertEquals(new Point(40, 30), params.getLocation());
        assertEquals(MediaType.NONE, params.getMediaType());
        assertEquals("", params.getSelectionText());
        assertEquals(Arrays.asList("Back", "Forward", "Reload", "", "Select all"), labels(params));
        ContextMenuItem forward = params.getContextMenu().getItems().get(1);
        assertFalse(forward.isEnabled());
        assertEquals(ContextMenuItemType.SEPARATOR,
                params.getContextMenu().getItems().get(3).getType());

        // A disabled item does nothing; Select all selects the page.
        params.getContextMenu().notifyItemSelected(forward);
        params.getContextMenu().notifyItemSelected(item(params, "Select all"));
        await(() -> browser.getSelectedText().equals("Second page"));
        assertEquals("Second", browser.getTitle());

        params = rightPress();
        assertEquals("Second page", params.getSelectionText());
        params.getContextMenu().notifyItemSelected(item(params, "Back"));
        await(() -> browser.getHTML().contains("<p>First</p>"));
    }

    @Test
    void theSpellCheckerNamesAndReplacesMisspelledWords() throws Exception {
        SpellCheckerService spelling = browser.getContext().getSpellCheckerService();
        assertTrue(spelling.isEnabled());
        assertEquals("en-US", spelling.getLanguage());
        spelling.setLanguage("de-DE");
        assertEquals("de-DE", spelling.getLanguage());
        assertTrue(browser.addWordToSpellCheckerDictionary("hello"));
        assertTrue(browser.addWordToSpellCheckerDictionary("help"));
        assertFalse(browser.addWordToSpellCheckerDictionary("hello"));
        assertFalse(browser.addWordToSpellCheckerDictionary("two words"));
        Browser.invokeAndWaitFinishLoadingMainFrame(browser,
                b -> b.loadHTML("<p>Helo wrld, <b>helo</b> tset</p>"), 20);

        select("Helo");
        ContextMenuParams params = rightPress();
        assertEquals("Helo", params.getMisspelledWord());
        assertEquals(Arrays.asList("Hello", "Help"), params.getDictionarySuggestions());
        assertEquals(Arrays.asList("Hello", "Help", "Add to dictionary", "", "Back", "Forward",
                "Reload", "", "Select all"), labels(params));
        params.getContextMenu().notifyItemSelected(item(params, "Hello"));
        await(() -> browser.getHTML().contains("<p>Hello wrld, <b>helo</b> tset</p>"));
        assertEquals("", rightPress().getMisspelledWord());

        // Added from the menu, a word is no longer misspelled; the page's call replaces too.
        select("wrld");
        params = rightPress();
        params.getContextMenu().notifyItemSelected(item(params, "Add to dictionary"));
        await(() -> rightPress().getMisspelledWord().isEmpty());
        select("helo");
        browser.replaceMisspelledWord("help");
        await(() -> browser.getHTML().contains("<p>Hello wrld, <b>help</b> tset</p>"));

        // Disabled, it names and replaces nothing.
        spelling.setEnabled(false);
        assertFalse(spelling.isEnabled());
        select("tset");
        browser.replaceMisspelledWord("test");
        assertEquals("", rightPress().getMisspelledWord());
        assertTrue(browser.getHTML().contains("</b> tset</p>"));
        spelling.setEnabled(true);
    }

    /**
     * Selects the text as a find that keeps its match does; the selection is read on another
     * channel than the find's.
     */
    private static void select(String text) throws Exception {
        browser.findText(new SearchParams(text, true, true));
        browser.stopFindingText(StopFindAction.KEEP_SELECTION);
        await(() -> browser.getSelectedText().equals(text));
    }

    /**
     * A right press in the view at (40, 30) and the menu the handler got for it.
     */
    private static ContextMenuParams rightPress() throws Exception {
        press();
        return menus.poll(20, TimeUnit.SECONDS);
    }

    private static void press() throws Exception {
        FXThread.run(() -> Event.fireEvent(canvas, new MouseEvent(MouseEvent.MOUSE_PRESSED, 40, 30,
                140, 130, MouseButton.SECONDARY, 1, false, false, false, false, false, false, true,
                false, true, false, null)));
    }

    private static List<String> labels(ContextMenuParams params) {
        assertNotNull(params);
        List<String> labels = new ArrayList<>();
        for (ContextMenuItem item : params.getContextMenu().getItems()) {
            labels.add(item.getText());
        }
        return labels;
    }

    private static ContextMenuItem item(ContextMenuParams params, String label) {
        return params.getContextMenu().getItems().get(labels(params).indexOf(label));
    }
}
