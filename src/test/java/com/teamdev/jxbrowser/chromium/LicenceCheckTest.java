package com.teamdev.jxbrowser.chromium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * As built, the library refuses to start: creating the IPC runs the licence check, which finds no
 * valid licence. (Runs without BehindLicence, in a JVM of its own.)
 */
class LicenceCheckTest {

    @Test
    void creatingTheIpcIsRefused() {
        // Throwable is caught because the refusal may arrive wrapped. Only the innermost cause is
        // checked.
        Throwable thrown = assertThrows(Throwable.class, Browser::new);
        Throwable cause = thrown;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        assertInstanceOf(IllegalStateException.class, cause);
        assertEquals("No valid license found.", cause.getMessage());
    }
}
