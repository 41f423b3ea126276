package standin;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.AddWordToDictionaryMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.EnableSpellCheckerMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetSpellCheckerLanguageMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.IsSpellCheckerEnabledMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ReplaceMisspelledWordMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetSpellCheckerLanguageMessage;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the Chromium stand-in (a plain program written for this project, not Chromium): the
 * spell checker of each browser context. It has no dictionary of its own: its dictionary is the
 * custom one, the words the library added (AddWordToDictionary: a word of at most 99 bytes with no
 * space, not there yet, as Chromium's custom dictionary takes). While it is enabled (as it is at
 * first), a selected word that is not in the dictionary (in any case) is misspelled: the context
 * menu names it with the dictionary's words within two edits as suggestions, and
 * ReplaceMisspelledWord replaces it in the page's text. The language is the --lang switch's
 * (en-US without one) until the library sets another; it changes no rule here.
 */
final class SpellChecker {

    private static final int MAX_WORD_BYTES = 99;
    private static final int MAX_SUGGESTIONS = 5;
    private static final int MAX_EDITS = 2;
    private static final Pattern WORD = Pattern.compile("[\\p{L}']+");

    /** A context's spell checking. */
    private static final class Settings {
        volatile boolean enabled = true;
        volatile String language;
        final Set<String> words = new LinkedHashSet<>();
    }

    private static final Map<Integer, Settings> contexts = new ConcurrentHashMap<>();

    private SpellChecker() {
    }

    /**
     * The service's messages come on the Main channel with their context; adding and replacing a
     * word on a browser's channel.
     */
    static void onMessage(BrowserState browser, Connection channel, Message message) {
        switch (message.getType()) {
            case EnableSpellchecker:
                EnableSpellCheckerMessage enable = (EnableSpellCheckerMessage) message;
                settings(enable.getBrowserContextId()).enabled = enable.isEnabled();
                return;
            case SetSpellcheckerLanguage:
                SetSpellCheckerLanguageMessage language = (SetSpellCheckerLanguageMessage) message;
                settings(language.getBrowserContextId()).language = language.getLanguageName();
                return;
            case IsSpellcheckerEnabled:
                Storage.set(message, "enabled", settings(
                        ((IsSpellCheckerEnabledMessage) message).getBrowserContextId()).enabled);
                break;
            case GetSpellcheckerLanguage:
                Storage.set(message, "language", settings(
                        ((GetSpellCheckerLanguageMessage) message).getBrowserContextId()).language);
                break;
            case AddWordToDictionary:
                Storage.set(message, "success", addWord(browser.contextId,
                        ((AddWordToDictionaryMessage) message).getWord()));
                break;
            case ReplaceMisspelledWord:
                replace(browser, ((ReplaceMisspelledWordMessage) message).getWord());
                return;
            default:
                return;
        }
        channel.send(message);
    }

    static boolean addWord(int contextId, String word) {
        if (word == null || word.isEmpty() || word.chars().anyMatch(Character::isWhitespace)
                || word.getBytes(StandardCharsets.UTF_8).length > MAX_WORD_BYTES) {
            return false;
        }
        Settings settings = settings(contextId);
        synchronized (settings.words) {
            return settings.words.add(word);
        }
    }

    /**
     * The selected word when it is misspelled; "" for none.
     */
    static String misspelledWord(BrowserState browser, String selection) {
        Settings settings = settings(browser.contextId);
        String word = selection.trim();
        if (!settings.enabled || !WORD.matcher(word).matches()) {
            return "";
        }
        synchronized (settings.words) {
            for (String known : settings.words) {
                if (known.equalsIgnoreCase(word)) {
                    return "";
                }
            }
        }
        return word;
    }

    /**
     * The dictionary's words nearest the misspelled one, capitalized as it is.
     */
    static List<String> suggestions(int contextId, String misspelled) {
        List<String> words = new ArrayList<>();
        Settings settings = settings(contextId);
        String lower = misspelled.toLowerCase(Locale.ROOT);
        synchronized (settings.words) {
            for (String word : settings.words) {
                if (edits(word.toLowerCase(Locale.ROOT), lower) <= MAX_EDITS) {
                    words.add(word);
                }
            }
        }
        words.sort(Comparator.comparingInt(word -> edits(word.toLowerCase(Locale.ROOT), lower)));
        List<String> suggestions = new ArrayList<>();
        for (String word : words.subList(0, Math.min(MAX_SUGGESTIONS, words.size()))) {
            boolean capital = !misspelled.isEmpty() && Character.isUpperCase(misspelled.charAt(0));
            suggestions.add(capital ? word.substring(0, 1).toUpperCase(Locale.ROOT)
                    + word.substring(1) : word);
        }
        return suggestions;
    }

    /**
     * Replaces the selected misspelled word, where it first stands as a word in the page's text,
     * and selects the new word. Nothing happens when the selection is not misspelled.
     */
    static void replace(BrowserState browser, String word) {
        synchronized (browser) {
            String misspelled = misspelledWord(browser,
                    PageTools.selectedText(browser, browser.mainFrameId));
            if (misspelled.isEmpty() || browser.document == null) {
                return;
            }
            Pattern pattern = Pattern.compile("(?<![\\p{L}'])" + Pattern.quote(misspelled)
                    + "(?![\\p{L}'])");
            for (Element element : browser.document.body().getAllElements()) {
                for (Node child : element.childNodes()) {
                    if (!(child instanceof TextNode)) {
                        continue;
                    }
                    TextNode text = (TextNode) child;
                    Matcher matcher = pattern.matcher(text.getWholeText());
                    if (matcher.find()) {
                        // Chromium replaces the word at the selection. This replaces the first
                        // matching word in the body's text nodes, which may be another occurrence
                        // than the selected one, and never touches text in a form field's value.
                        text.text(text.getWholeText().substring(0, matcher.start()) + word
                                + text.getWholeText().substring(matcher.end()));
                        browser.selectedText = word;
                        browser.selectedHTML = Entities.escape(word);
                        return;
                    }
                }
            }
        }
    }

    private static Settings settings(int contextId) {
        return contexts.computeIfAbsent(contextId, id -> {
            Settings settings = new Settings();
            settings.language = "en-US";
            for (String option : PageFeatures.switches()) {
                if (option.startsWith("--lang=")) {
                    settings.language = option.substring("--lang=".length());
                }
            }
            return settings;
        });
    }

    /** The Levenshtein distance. */
    private static int edits(String a, String b) {
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            row[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int above = row[j];
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1),
                        diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                diagonal = above;
            }
        }
        return row[b.length()];
    }
}
