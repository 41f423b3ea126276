package com.teamdev.jxbrowser.chromium;

/**
 * Decides whether a web resource may be loaded.
 */
public interface ResourceHandler {
    /**
     * False cancels the loading of the resource.
     */
    boolean canLoadResource(ResourceParams params);
}
