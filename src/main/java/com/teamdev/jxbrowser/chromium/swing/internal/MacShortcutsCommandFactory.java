/*
 * Looks up macOS editing shortcuts (Command and Option key combinations) in a fixed table filled
 * once by a static block, mapping each to an EditorCommand. create() turns a key event into a
 * KeyStroke and returns the matching command, or null when there is no entry.
 */
package com.teamdev.jxbrowser.chromium.swing.internal;

import com.teamdev.jxbrowser.chromium.EditorCommand;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.KeyStroke;

public class MacShortcutsCommandFactory {

    /**
     * Keys compare by key code, modifier set and press-or-release kind; all entries are press
     * strokes, so typed and released events never match.
     */
    private static final Map<KeyStroke, EditorCommand> commands =
            new HashMap<KeyStroke, EditorCommand>();

    static {
        commands.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.META_DOWN_MASK),
                EditorCommand.COPY);
        commands.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.META_DOWN_MASK),
                EditorCommand.CUT);
        commands.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.META_DOWN_MASK),
                EditorCommand.PASTE);
        commands.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.META_DOWN_MASK),
                EditorCommand.SELECT_ALL);
        commands.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.META_DOWN_MASK),
                EditorCommand.UNDO);
        commands.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.META_DOWN_MASK),
                EditorCommand.REDO);
        // Option+Backspace and Option+Delete remove a whole word, while Command+Backspace removes
        // back to the line start.
        commands.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, KeyEvent.ALT_DOWN_MASK),
                EditorCommand.DELETE_WORD_BACKWARD);
        commands.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.ALT_DOWN_MASK),
                EditorCommand.DELETE_WORD_FORWARD);
        commands.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, KeyEvent.META_DOWN_MASK),
                EditorCommand.DELETE_TO_BEGINNING_OF_LINE);
        commands.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.ALT_DOWN_MASK),
                EditorCommand.MOVE_WORD_RIGHT);
        commands.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.ALT_DOWN_MASK),
                EditorCommand.MOVE_WORD_LEFT);
        commands.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.META_DOWN_MASK),
                EditorCommand.MOVE_TO_BEGINNING_OF_LINE);
        // The modifier set must match exactly: Shift+Command+Left matches this entry, while
        // Shift+Option+Left matches none and gives null.
        commands.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.SHIFT_DOWN_MASK |
                        KeyEvent.META_DOWN_MASK),
                EditorCommand.MOVE_TO_BEGINNING_OF_LINE_AND_MODIFY_SELECTION);
        commands.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.META_DOWN_MASK),
                EditorCommand.MOVE_TO_END_OF_LINE);
        commands.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.SHIFT_DOWN_MASK |
                        KeyEvent.META_DOWN_MASK),
                EditorCommand.MOVE_TO_END_OF_LINE_AND_MODIFY_SELECTION);
    }

    /**
     * Returns null for any key event without an entry, so callers must handle the unmapped case.
     */
    public static EditorCommand create(KeyEvent event) {
        KeyStroke key = KeyStroke.getKeyStrokeForEvent(event);
        return commands.get(key);
    }
}
