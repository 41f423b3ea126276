/*
 * Carries what a ContextMenuHandler needs to build a menu: the browser, the media kind and the
 * link, source, page and frame URLs under the pointer, the selected text, any misspelled word with
 * its suggestions, and the ContextMenu whose notify methods report back to the browser. Every
 * field is set once in the constructor.
 */
package com.teamdev.jxbrowser.chromium;

import java.awt.Point;
import java.util.List;

/**
 * Describes where a context menu was asked for and what is under the pointer.
 */
public final class ContextMenuParams {
    private final Browser browser;
    private final MediaType mediaType;
    /**
     * Kept private and only handed out as copies, because java.awt.Point is mutable and a caller
     * changing it would otherwise change this object.
     */
    private final Point location;
    private final String linkURL;
    private final String linkText;
    private final String sourceURL;
    private final boolean imageBlocked;
    private final String pageURL;
    private final String frameURL;
    private final long frameId;
    private final String selectionText;
    private final String misspelledWord;
    private final String frameCharset;
    private final ContextMenu contextMenu;
    private final List<String> dictionarySuggestions;

    public ContextMenuParams(Browser browser, MediaType mediaType, int x, int y, String linkURL,
                             String linkText, String sourceURL, boolean imageBlocked,
                             String pageURL, String frameURL, long frameId, String selectionText,
                             String misspelledWord, String frameCharset, ContextMenu contextMenu,
                             List<String> dictionarySuggestions) {
        this.browser = browser;
        this.mediaType = mediaType;
        // The separate x and y coordinates are packed into one Point, e.g. (120, 45) gives a
        // location at x=120, y=45.
        this.location = new Point(x, y);
        this.linkURL = linkURL;
        this.linkText = linkText;
        this.sourceURL = sourceURL;
        this.imageBlocked = imageBlocked;
        this.pageURL = pageURL;
        this.frameURL = frameURL;
        this.frameId = frameId;
        this.selectionText = selectionText;
        this.misspelledWord = misspelledWord;
        this.frameCharset = frameCharset;
        this.contextMenu = contextMenu;
        this.dictionarySuggestions = dictionarySuggestions;
    }

    public Browser getBrowser() {
        return browser;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    /**
     * Returns the point in the browser view where the menu was asked for.
     */
    public Point getLocation() {
        // Returns a new Point on each call, so a handler may shift it, e.g. into screen
        // coordinates, without affecting later calls.
        return new Point(location);
    }

    public String getLinkURL() {
        return linkURL;
    }

    public String getLinkText() {
        return linkText;
    }

    public String getSourceURL() {
        return sourceURL;
    }

    public boolean isImageBlocked() {
        return imageBlocked;
    }

    public String getPageURL() {
        return pageURL;
    }

    public String getFrameURL() {
        return frameURL;
    }

    public long getFrameId() {
        return frameId;
    }

    public String getSelectionText() {
        return selectionText;
    }

    public String getMisspelledWord() {
        return misspelledWord;
    }

    public String getFrameCharset() {
        return frameCharset;
    }

    public ContextMenu getContextMenu() {
        return contextMenu;
    }

    /**
     * Returns the spell checker's suggestions for the misspelled word, e.g. for
     * {@link Browser#replaceMisspelledWord(String)}.
     */
    public List<String> getDictionarySuggestions() {
        // Unlike getLocation, no copy is made here, so the caller shares this very list with the
        // object.
        return dictionarySuggestions;
    }
}
