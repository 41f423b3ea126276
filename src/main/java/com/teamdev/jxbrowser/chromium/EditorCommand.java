/*
 * Pairs each editing action with the exact text of its command, so callers pick a constant instead
 * of typing the string; the text is fixed per constant.
 */
package com.teamdev.jxbrowser.chromium;

/**
 * Editing commands for {@link Browser#executeCommand(EditorCommand)}; each carries the name of
 * the command in the web engine.
 */
public enum EditorCommand {
    COPY("Copy"),
    CUT("Cut"),
    PASTE("Paste"),
    SELECT_ALL("SelectAll"),
    UNDO("Undo"),
    REDO("Redo"),
    DELETE_WORD_BACKWARD("DeleteWordBackward"),
    DELETE_WORD_FORWARD("DeleteWordForward"),
    DELETE_TO_BEGINNING_OF_LINE("DeleteToBeginningOfLine"),
    MOVE_WORD_RIGHT("MoveWordRight"),
    MOVE_WORD_LEFT("MoveWordLeft"),
    MOVE_TO_BEGINNING_OF_LINE("MoveToBeginningOfLine"),
    MOVE_TO_BEGINNING_OF_LINE_AND_MODIFY_SELECTION("MoveToBeginningOfLineAndModifySelection"),
    MOVE_TO_END_OF_LINE("MoveToEndOfLine"),
    MOVE_TO_END_OF_LINE_AND_MODIFY_SELECTION("MoveToEndOfLineAndModifySelection");

    /**
     * Spelled in upper camel case, e.g. MOVE_WORD_LEFT maps to "MoveWordLeft", and returned
     * unchanged by getCommandText.
     */
    private final String commandText;

    EditorCommand(String commandText) {
        this.commandText = commandText;
    }

    public String getCommandText() {
        return commandText;
    }
}
