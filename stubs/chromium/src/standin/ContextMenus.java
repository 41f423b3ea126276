package standin;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.NotifyContextMenuMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnShowContextMenuMessage;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Part of the Chromium stand-in (a plain program written for this project, not Chromium): the
 * page's context menu. A right press in the view (Render) shows it at that point: the node there
 * is found as Dom's hit testing finds it (no layout: the body, or the html element in the body's
 * margin), with the link and image around it, the selection and, when the selection is a
 * misspelled word (SpellChecker), the word and the suggestions. Its items are the ones the
 * stand-in can carry out (it has no clipboard, so no Copy), with its own command ids: the
 * suggestions and "Add to dictionary" for a misspelled word, then "Back", "Forward", "Reload" and
 * "Select all", each enabled as the page's state allows. The library gets them in the form
 * JSContextRegistry.parseContextMenu reads ("{label|TcommandId|EC}" each, where the type T and
 * the enabled and checked flags E and C are one character each); the item it selects
 * (NotifyContextMenu) is carried out when that menu has it enabled.
 */
final class ContextMenus {

    /* ContextMenuItemType's ordinals. */
    private static final int ITEM = 0;
    private static final int SEPARATOR = 3;
    /* MediaType's values. */
    private static final int MEDIA_NONE = 0;
    private static final int MEDIA_IMAGE = 1;
    /* Chromium's margin of the body, as Dom's hit testing takes it. */
    private static final int BODY_MARGIN = 8;
    /* The stand-in's command ids; suggestion i has SUGGESTION + i. */
    private static final int BACK = 1;
    private static final int FORWARD = 2;
    private static final int RELOAD = 3;
    private static final int SELECT_ALL = 4;
    private static final int ADD_TO_DICTIONARY = 5;
    private static final int SUGGESTION = 100;

    /** One item of a shown menu and what it acts on. */
    private static final class Item {
        final String label;
        final int type;
        final int commandId;
        final boolean enabled;
        final String word;

        Item(String label, int type, int commandId, boolean enabled, String word) {
            this.label = label;
            this.type = type;
            this.commandId = commandId;
            this.enabled = enabled;
            this.word = word;
        }
    }

    /* The menu each browser showed last. */
    private static final Map<BrowserState, List<Item>> menus = new WeakHashMap<>();

    private ContextMenus() {
    }

    /**
     * Shows the menu for the point of the view.
     */
    static void show(BrowserState browser, int x, int y) {
        OnShowContextMenuMessage message;
        List<Item> items = new ArrayList<>();
        synchronized (browser) {
            Document document = browser.document;
            if (document == null || document.body() == null || browser.browserChannel == null) {
                return;
            }
            Element node = x < BODY_MARGIN || y < BODY_MARGIN ? document.firstElementChild()
                    : document.body();
            Element link = node.closest("a[href]");
            boolean image = node.normalName().equals("img");
            String selection = PageTools.selectedText(browser, browser.mainFrameId);
            String misspelled = SpellChecker.misspelledWord(browser, selection);
            List<String> suggestions = misspelled.isEmpty() ? new ArrayList<>()
                    : SpellChecker.suggestions(browser.contextId, misspelled);
            if (!misspelled.isEmpty()) {
                for (int i = 0; i < suggestions.size(); i++) {
                    items.add(new Item(suggestions.get(i), ITEM, SUGGESTION + i, true,
                            suggestions.get(i)));
                }
                if (suggestions.isEmpty()) {
                    items.add(new Item("No spelling suggestions", ITEM, SUGGESTION, false, ""));
                }
                items.add(new Item("Add to dictionary", ITEM, ADD_TO_DICTIONARY, true, misspelled));
                items.add(new Item("", SEPARATOR, 0, true, ""));
            }
            // Chromium adds link items (open, copy address) and image items when the press is on a
            // link or image. Here the items never depend on those: the link and the image only
            // travel in the message's fields.
            int index = browser.historyIndex;
            items.add(new Item("Back", ITEM, BACK, index > 0, ""));
            items.add(new Item("Forward", ITEM, FORWARD, index + 1 < browser.history.size(), ""));
            items.add(new Item("Reload", ITEM, RELOAD, index >= 0, ""));
            items.add(new Item("", SEPARATOR, 0, true, ""));
            items.add(new Item("Select all", ITEM, SELECT_ALL,
                    PageTools.isCommandEnabled(browser, browser.mainFrameId, "SelectAll"), ""));
            message = new OnShowContextMenuMessage(uid(), image ? MEDIA_IMAGE : MEDIA_NONE, x, y,
                    link == null ? "" : link.absUrl("href"), link == null ? "" : link.text(),
                    image ? node.absUrl("src") : "", false, browser.url, "", browser.url,
                    browser.mainFrameId, "", 0, selection, misspelled,
                    document.charset().name(), encode(items), String.join("|", suggestions),
                    misspelled.hashCode());
        }
        synchronized (menus) {
            menus.put(browser, items);
        }
        browser.browserChannel.send(message);
    }

    /**
     * The library tells of the menu opening, closing and an item selected; a selected item is
     * carried out when the last menu has it enabled.
     */
    static void onMessage(BrowserState browser, NotifyContextMenuMessage message, Loader loader) {
        if (message.getFlag() != NotifyContextMenuMessage.FlagType.Selected.getValue()) {
            ChromiumStandIn.log("browser " + browser.id + ": context menu "
                    + NotifyContextMenuMessage.FlagType.values()[message.getFlag()]);
            return;
        }
        Item selected = null;
        synchronized (menus) {
            for (Item item : menus.getOrDefault(browser, new ArrayList<>())) {
                if (item.type == ITEM && item.enabled && item.commandId == message.getAction()) {
                    selected = item;
                }
            }
        }
        if (selected == null) {
            ChromiumStandIn.log("browser " + browser.id + ": no enabled menu item "
                    + message.getAction());
            return;
        }
        switch (selected.commandId) {
            case BACK:
                loader.goToOffset(browser, -1);
                break;
            case FORWARD:
                loader.goToOffset(browser, 1);
                break;
            case RELOAD:
                loader.reload(browser);
                break;
            case SELECT_ALL:
                PageTools.executeCommand(browser, browser.mainFrameId, "SelectAll");
                break;
            case ADD_TO_DICTIONARY:
                SpellChecker.addWord(browser.contextId, selected.word);
                break;
            default:
                SpellChecker.replace(browser, selected.word);
        }
    }

    /**
     * Each item as "{label|type,commandId|enabled,checked,}"; a label cannot hold "|".
     */
    private static String encode(List<Item> items) {
        StringBuilder text = new StringBuilder();
        for (Item item : items) {
            text.append('{').append(item.label.replace('|', '/')).append('|').append(item.type)
                    .append(item.commandId).append('|')
                    .append(item.enabled ? '1' : '0').append("0}");
        }
        return text.toString();
    }

    private static int uid() {
        return MessageUIDGenerator.generate();
    }
}
