package com.teamdev.jxbrowser.chromium;

/**
 * The parameters that describe a 'prompt' dialog.
 */
public final class PromptDialogParams extends DialogParams {
    /**
     * Mutable, so a dialog handler can replace the default text with the user's input.
     */
    private String promptText;

    public PromptDialogParams(Browser browser, String url, String message, String promptText) {
        super(browser, url, message);
        this.promptText = promptText;
    }

    /**
     * Returns the default prompt text.
     *
     * @return the default prompt text
     */
    public final String getPromptText() {
        return promptText;
    }

    /**
     * Sets the prompt text.
     *
     * @param promptText the user-entered value
     */
    public final void setPromptText(String promptText) {
        // Overwrites the default text passed to the constructor; null is stored as it is.
        this.promptText = promptText;
    }

    @Override
    public final String toString() {
        // Appends the base class's string form after this class's own fields.
        return "PromptDialogParams{" +
                "promptText='" + promptText + '\'' +
                "} " + super.toString();
    }
}
