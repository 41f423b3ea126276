/*
 * Reads a drag-and-drop Transferable once, in the constructor, into four strings: URL, plain text,
 * HTML and custom data. Each flavor with a String representation is matched by MIME type, and
 * URL-class flavors fill the URL. Plain text becomes the URL only when a URL flavor failed to read
 * and the text is in URL data format. The getters return these cached strings, which stay empty
 * when no matching flavor is offered.
 */
package com.teamdev.jxbrowser.chromium.swing.internal;

import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.internal.Environment;
import com.teamdev.jxbrowser.chromium.internal.URLUtil;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TransferableWrapper {
    private static final Logger logger = LoggerProvider.getBrowserLogger();
    private final Transferable transferable;
    private String url;
    private String text;
    private String html;
    private String customData;

    public TransferableWrapper(Transferable transferable) {
        this.transferable = transferable;
        // Fields start empty before reading, so a kind of data that is absent or fails to read
        // leaves an empty string.
        this.url = "";
        this.text = "";
        this.html = "";
        this.customData = "";
        readTransferData();
    }

    private void readTransferData() {
        boolean urlReadFailed = false;
        // Flavors are taken in the order the Transferable lists them, and when several flavors
        // supply the same kind, the last one read wins.
        for (DataFlavor flavor : transferable.getTransferDataFlavors()){
            if(flavor.getRepresentationClass().equals(String.class)){
                try {
                    String mimeType = flavor.getMimeType();
                    // The trailing semicolon requires parameters after the type, as getMimeType
                    // returns them, such as the representation class.
                    if(mimeType.contains("text/html;")) {
                        String data = (String)transferable.getTransferData(flavor);
                        if (Environment.isWindows()) {
                            // On Windows the HTML data may start with header fields (Version, StartHTML, ...)
                            // before the markup, so keep only the part from the first '<'.
                            if (data.startsWith("Version:")) {
                                int startMarkup = data.indexOf('<');
                                // For example, a string that begins with Version: and header
                                // lines, followed by <html>, keeps only the part starting at
                                // <html>; with no '<' at all the result is empty.
                                data = startMarkup >= 0 ? data.substring(startMarkup) : "";
                            }
                        }
                        this.html = data;
                    }
                    if(mimeType.contains("text/plain;")) {
                        this.text = (String)transferable.getTransferData(flavor);
                    }
                    if(mimeType.contains("application/x-java-url")) {
                        this.url = (String)transferable.getTransferData(flavor);
                    }
                    if(mimeType.contains("jxbrowser/chromium-custom")) {
                        this.customData = (String)transferable.getTransferData(flavor);
                    }
                }catch (Exception e){
                    // A flavor that fails is logged and skipped, and the loop goes on with the
                    // remaining flavors.
                    logger.log(Level.WARNING, "An error has occurred during reading Drag&Drop data.", e.getMessage());
                }
            }
            if(flavor.getRepresentationClass().equals(URL.class)){
                // Reset for each URL flavor, so the flag reflects only the last URL flavor seen.
                urlReadFailed = false;
                try {
                    this.url = transferable.getTransferData(flavor).toString();
                }catch (Exception e){
                    urlReadFailed = true;
                }
            }
        }
        // Use the plain text as the URL when reading the URL flavor failed and the text has URL data format
        if (this.url.isEmpty() && urlReadFailed && URLUtil.isDataFormat(text)) {
            this.url = text;
        }
    }

    public String getURL(){
        return this.url;
    }

    public String getText(){
        return this.text;
    }

    public String getHTML(){
        return this.html;
    }

    public String getCustomData(){
        return this.customData;
    }

}
