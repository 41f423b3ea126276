/*
 * Immutable description of a load about to start, handed to a LoadHandler: its URL, what started
 * it, where it is headed and whether it is a redirect. The nested enums turn integer codes into
 * constants through valueOf(int), which scans values() in declaration order and throws for a code
 * it does not know.
 */
package com.teamdev.jxbrowser.chromium;

/**
 * A load that is about to start, for {@link LoadHandler#onLoad(LoadParams)}.
 */
public final class LoadParams {
    private final String url;
    private final LoadType type;
    private final LoadPolicy policy;
    private final boolean redirect;

    public LoadParams(String url, LoadType type, LoadPolicy policy, boolean redirect) {
        this.url = url;
        this.type = type;
        this.policy = policy;
        this.redirect = redirect;
    }

    public String getURL() {
        return url;
    }

    public LoadType getType() {
        return type;
    }

    public LoadPolicy getPolicy() {
        return policy;
    }

    public boolean isRedirect() {
        return redirect;
    }

    /**
     * What started the load, with Chromium's navigation type values.
     */
    public enum LoadType {
        LINK_CLICKED(0),
        FORM_SUBMITTED(1),
        BACK_FORWARD(2),
        RELOAD(3),
        FORM_RESUBMITTED(4),
        OTHER(5);

        private final int value;

        LoadType(int value) {
            this.value = value;
        }

        /**
         * Overloads the built-in valueOf(String), which looks up by name instead; here valueOf(3)
         * walks from LINK_CLICKED to RELOAD and returns RELOAD, while 6 or -1 throws
         * IllegalArgumentException instead of returning null.
         */
        public static LoadType valueOf(int value) {
            for (LoadType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unsupported value: " + value);
        }
    }

    /**
     * Where the load goes, with Chromium's navigation policy values.
     */
    public enum LoadPolicy {
        IGNORE(0),
        DOWNLOAD(1),
        CURRENT_TAB(2),
        NEW_BACKGROUND_TAB(3),
        NEW_FOREGROUND_TAB(4),
        NEW_WINDOW(5),
        NEW_POPUP(6);

        private final int value;

        LoadPolicy(int value) {
            this.value = value;
        }

        /**
         * Same lookup as in LoadType: valueOf(5) gives NEW_WINDOW, and anything outside 0 to 6
         * throws.
         */
        public static LoadPolicy valueOf(int value) {
            for (LoadPolicy policy : values()) {
                if (policy.value == value) {
                    return policy;
                }
            }
            throw new IllegalArgumentException("Unsupported value: " + value);
        }
    }
}
