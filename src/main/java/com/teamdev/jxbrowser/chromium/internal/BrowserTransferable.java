/*
 * Offers the URL, HTML, text and custom data of a drag-and-drop payload to AWT as Transferable
 * flavors. The constructor stores each non-empty string in a map keyed by a DataFlavor built from
 * a MIME type. The three Transferable methods only read that map, so the flavor list, the support
 * check and the returned data agree. A MIME type whose DataFlavor cannot be built is logged and
 * skipped, and the rest of the payload is kept.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides DnD data using Transferable API.
 */
public class BrowserTransferable implements Transferable {
    private static final Logger logger = LoggerProvider.getBrowserLogger();
    /**
     * Text is also registered under the standard string flavor's MIME type, so receivers asking
     * for that flavor get the plain text.
     */
    private static final String stringMimeType = DataFlavor.stringFlavor.getMimeType();
    /**
     * Filled only by the constructor through addData and read-only afterwards.
     */
    private final Map<DataFlavor, Object> dataByFlavor = new HashMap<DataFlavor, Object>();

    public BrowserTransferable(DragAndDropData dnd) {
        String url = dnd.getURL();
        String text = dnd.getText();
        String html = dnd.getHTML();
        String customData = dnd.getCustomData();
        // An empty string means the field is absent; a null from any getter would throw
        // NullPointerException here.
        if (!url.isEmpty()) {
            addData("application/x-java-url; class=java.lang.String; charset=Unicode", url);
        }
        if (!html.isEmpty()) {
            addData("text/html; class=java.lang.String; charset=Unicode", html);
        }
        if (!text.isEmpty()) {
            addData("text/plain; class=java.lang.String; charset=Unicode", text);
            // The same text is stored a second time, under a separate flavor.
            addData(stringMimeType, text);
        }

        if (!customData.isEmpty()) {
            addData("jxbrowser/chromium-custom; class=java.lang.String; charset=Unicode", customData);
        }
    }

    private void addData(String mimeType, Object data) {
        try {
            // Building a DataFlavor parses the MIME type and loads its class parameter, either of
            // which can throw; an equal flavor added later would replace the earlier value.
            dataByFlavor.put(new DataFlavor(mimeType), data);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Failed to export data with mime-type: " + mimeType, ex);
        }
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        Set<DataFlavor> flavors = dataByFlavor.keySet();
        // A new array is returned on each call, in HashMap iteration order, which is not stable.
        return flavors.toArray(new DataFlavor[flavors.size()]);
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return dataByFlavor.keySet().contains(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // Unknown flavors throw as the Transferable contract requires instead of returning null.
        if (!dataByFlavor.keySet().contains(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return dataByFlavor.get(flavor);
    }
}
