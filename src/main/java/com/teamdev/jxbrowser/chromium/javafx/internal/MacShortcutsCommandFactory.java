/*
 * Turns a JavaFX key event into an editor command using a fixed table of Mac-style shortcuts,
 * built once in the static initializer. The static create method scans that table and returns the
 * command of the combination the event matches, or null when none does. The class holds no
 * per-instance state. Every entry names an explicit modifier set, and a KeyCodeCombination
 * requires the modifiers it does not name to be up.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal;

import com.teamdev.jxbrowser.chromium.EditorCommand;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;

public class MacShortcutsCommandFactory {
    /**
     * This is a HashMap, so iteration order is unspecified. Each key differs from the others in
     * key code or modifier set, so at most one entry can match a given event and the order does
     * not change the result.
     */
    private static final Map<KeyCodeCombination, EditorCommand> commandsByShortcut = new HashMap<KeyCodeCombination, EditorCommand>();

    static {
        // These entries use META_DOWN rather than SHORTCUT_DOWN, so they require the Meta
        // (Command) modifier on any platform.
        commandsByShortcut.put(new KeyCodeCombination(KeyCode.C, KeyCombination.META_DOWN), EditorCommand.COPY);
        commandsByShortcut.put(new KeyCodeCombination(KeyCode.X, KeyCombination.META_DOWN), EditorCommand.CUT);
        commandsByShortcut.put(new KeyCodeCombination(KeyCode.V, KeyCombination.META_DOWN), EditorCommand.PASTE);
        commandsByShortcut.put(new KeyCodeCombination(KeyCode.A, KeyCombination.META_DOWN), EditorCommand.SELECT_ALL);

        commandsByShortcut.put(new KeyCodeCombination(KeyCode.Z, KeyCombination.META_DOWN), EditorCommand.UNDO);
        commandsByShortcut.put(new KeyCodeCombination(KeyCode.Y, KeyCombination.META_DOWN), EditorCommand.REDO);

        // Delete backward
        commandsByShortcut.put(new KeyCodeCombination(KeyCode.BACK_SPACE, KeyCombination.ALT_DOWN), EditorCommand.DELETE_WORD_BACKWARD);
        commandsByShortcut.put(new KeyCodeCombination(KeyCode.DELETE, KeyCombination.ALT_DOWN), EditorCommand.DELETE_WORD_FORWARD);
        commandsByShortcut.put(new KeyCodeCombination(KeyCode.BACK_SPACE, KeyCombination.META_DOWN), EditorCommand.DELETE_TO_BEGINNING_OF_LINE);

        commandsByShortcut.put(new KeyCodeCombination(KeyCode.RIGHT, KeyCombination.ALT_DOWN), EditorCommand.MOVE_WORD_RIGHT);
        commandsByShortcut.put(new KeyCodeCombination(KeyCode.LEFT, KeyCombination.ALT_DOWN), EditorCommand.MOVE_WORD_LEFT);
        commandsByShortcut.put(new KeyCodeCombination(KeyCode.LEFT, KeyCombination.META_DOWN), EditorCommand.MOVE_TO_BEGINNING_OF_LINE);
        // Shift variants need their own entries because the plain Meta+Left entry requires Shift
        // to be up and would not match Meta+Shift+Left.
        commandsByShortcut.put(new KeyCodeCombination(KeyCode.LEFT, KeyCombination.META_DOWN, KeyCombination.SHIFT_DOWN),
                               EditorCommand.MOVE_TO_BEGINNING_OF_LINE_AND_MODIFY_SELECTION);
        commandsByShortcut.put(new KeyCodeCombination(KeyCode.RIGHT, KeyCombination.META_DOWN), EditorCommand.MOVE_TO_END_OF_LINE);
        commandsByShortcut.put(
                new KeyCodeCombination(KeyCode.RIGHT, KeyCombination.META_DOWN, KeyCombination.SHIFT_DOWN),
                EditorCommand.MOVE_TO_END_OF_LINE_AND_MODIFY_SELECTION);
    }

    public static EditorCommand create(KeyEvent keyEvent) {

        // The event itself cannot serve as a map key, so every combination is tested with match,
        // which compares the key code and each modifier's state.
        for (KeyCodeCombination combination : commandsByShortcut.keySet()) {
            if (combination.match(keyEvent)) {
                return commandsByShortcut.get(combination);
            }
        }

        // Unmapped keys, and mapped keys pressed with extra modifiers (for example Meta+Shift+C),
        // reach this line.
        return null;
    }
}
