package com.teamdev.jxbrowser.chromium;

import java.util.List;

/**
 * Supplies the licence entries found for the product.
 */
public interface ManifestEntryProvider {

    /**
     * This is a raw List, so the element type is not fixed by this interface.
     */
    List getEntries();
}
