package com.teamdev.jxbrowser.chromium;

/**
 * The parameters describe a 'unload' dialog.
 */
public final class UnloadDialogParams {
    /**
     * All fields are final and stored as they are given, with no null checks.
     */
    private final String message;
    private final boolean reload;

    /**
     * Kept so that a handler knows which browser asked for the dialog.
     */
    private final Browser browser;

    /**
     * Creates new UnloadDialogParams instance.
     *
     * @param browser a value that specifies a {@link com.teamdev.jxbrowser.chromium.Browser}
     *                instance requested the 'unload' dialog
     * @param message a value that provides a reason
     *                why the user can see the 'unload' dialog
     * @param reload  a value that indicates whether
     *                or not a page will reload
     */
    public UnloadDialogParams(Browser browser, String message, boolean reload) {
        this.browser = browser;
        this.message = message;
        this.reload = reload;
    }

    /**
     * Returns a {@link com.teamdev.jxbrowser.chromium.Browser} class instance
     * which requested an 'unload' dialog.
     *
     * @return a {@link com.teamdev.jxbrowser.chromium.Browser} class instance
     * which requested an 'unload' dialog
     */
    public final Browser getBrowser() {
        return browser;
    }

    /**
     * Returns the message that the user can see in the 'unload' dialog.
     *
     * @return the message that the user can see in the 'unload' dialog
     */
    public final String getMessage() {
        return message;
    }

    /**
     * Returns a value indicating whether or not the 'unload' dialog appearance
     * is caused by reloading the page.
     *
     * @return <code>true</code> if the 'unload' dialog appeared because the page
     * is reloading, <code>false</code> otherwise
     */
    public final boolean isReload() {
        return reload;
    }

    @Override
    public final String toString() {
        // The browser is left out of the string form; only the message and the reload flag are
        // shown.
        return "UnloadDialogParams{" +
                "message='" + message + '\'' +
                ", isReload=" + reload +
                '}';
    }
}
