package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.LocatedManifestEntry;

/**
 * The licence check that runs before the IPC starts. It reads the licences through
 * ManifestScanner and refuses with an exception when none of them is valid.
 */
public class StartupCheck {
    /**
     * A single instance, created eagerly and shared by all callers.
     */
    private static final StartupCheck instance = new StartupCheck();

    public static StartupCheck getInstance() {
        return instance;
    }

    public void check() {
        // Licences name the library by its root package.
        final String productName = LocatedManifestEntry.class.getPackage().getName();
        // Returns at the first valid licence; an empty scan, or no valid entry, ends in the
        // exception below.
        for (Object entry : new ManifestScanner(productName).getEntries()) {
            // The cast assumes every entry is a LocatedManifestEntry; any other type throws
            // ClassCastException.
            if (isValid((LocatedManifestEntry) entry)) {
                return;
            }
        }
        throw new IllegalStateException("No valid license found.");
    }

    /**
     * A licence counts only once its signature is verified, and that needs the decoder this build
     * does not have (ManifestEntry.decode hands its input back), so none counts here.
     */
    private static boolean isValid(LocatedManifestEntry entry) {
        return false;
    }
}
