/*
 * Maps a numeric cursor id from the browser engine to a JavaFX Cursor, using the enum's ordinal as
 * the id. A static initializer loads a cursors.properties resource once. For a named cursor,
 * loadCursor looks up an image file and hotspot there, or else the name of a static field of
 * javafx.scene.Cursor. TypeCustom instead builds an ImageCursor from raw BGRA pixel bytes. Unknown
 * ids and failed lookups fall back to Cursor.DEFAULT.
 */
package com.teamdev.jxbrowser.chromium.javafx.internal;

import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.internal.Environment;

import java.awt.Point;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javafx.geometry.Dimension2D;
import javafx.scene.Cursor;
import javafx.scene.ImageCursor;
import javafx.scene.image.Image;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;

/**
 * Order is significant because toJavaCursor indexes values() by the incoming id: id 0 is
 * TypePointer, id 2 is TypeHand and id 43 is TypeCustom. Inserting or reordering constants changes
 * which cursor each id selects.
 */
public enum CursorType {
    TypePointer,
    TypeCross,
    TypeHand,
    TypeIBeam,
    TypeWait,
    TypeHelp,
    TypeEastResize,
    TypeNorthResize,
    TypeNorthEastResize,
    TypeNorthWestResize,
    TypeSouthResize,
    TypeSouthEastResize,
    TypeSouthWestResize,
    TypeWestResize,
    TypeNorthSouthResize,
    TypeEastWestResize,
    TypeNorthEastSouthWestResize,
    TypeNorthWestSouthEastResize,
    TypeColumnResize,
    TypeRowResize,
    TypeMiddlePanning,
    TypeEastPanning,
    TypeNorthPanning,
    TypeNorthEastPanning,
    TypeNorthWestPanning,
    TypeSouthPanning,
    TypeSouthEastPanning,
    TypeSouthWestPanning,
    TypeWestPanning,
    TypeMove,
    TypeVerticalText,
    TypeCell,
    TypeContextMenu,
    TypeAlias,
    TypeProgress,
    TypeNoDrop,
    TypeCopy,
    TypeNone,
    TypeNotAllowed,
    TypeZoomIn,
    TypeZoomOut,
    TypeGrab,
    TypeGrabbing,
    TypeCustom;

    /**
     * Filled once during class initialization; if the resource is missing or unreadable it stays
     * empty, and every non-custom cursor then resolves to Cursor.DEFAULT.
     */
    private final static Properties properties = new Properties();
    private final static Logger logger = LoggerProvider.getBrowserLogger();

    static {
        URL url = CursorType.class
                .getResource("/com/teamdev/jxbrowser/chromium/internal/cursors.properties");
        // A missing resource is skipped without a log message; only a read failure is logged.
        if (url != null) {
            try {
                InputStream in = url.openStream();
                properties.load(in);
                in.close();
            } catch (IOException e) {
                logger.warning("Unable to load cursors properties from:" + url);
            }
        }

    }

    public static Cursor toJavaCursor(
            int id, byte[] data, int width, int height) {
        Cursor cursor = Cursor.DEFAULT;
        CursorType[] allTypes = CursorType.values();
        // With 44 constants, only ids 0 to 43 are mapped; an id of 44 or more keeps
        // Cursor.DEFAULT.
        if (id < allTypes.length) {
            CursorType type = allTypes[id];
            if (type == TypeCustom) {
                cursor = createCustomCursor(data, width, height);
            } else {
                // The constant's name is the prefix of its property keys, for example "TypeHand".
                cursor = loadCursor(type.name());
            }
        }
        return cursor;
    }

    private static Cursor createCustomCursor(
            byte[] data, int width, int height) {

        // Asks the platform for its preferred cursor size near the requested size; the result can
        // differ from width and height.
        Dimension2D bestSize = ImageCursor.getBestSize(width, height);
        int bestWidth = (int) bestSize.getWidth();
        int bestHeight = (int) bestSize.getHeight();

        WritableImage bgraImage;
        /*
         * On Windows the image is made at least as large as the best cursor
         * size, and the cursor's pixels are drawn into its top-left corner.
         */
        if (Environment.isWindows()) {
            // For example, a 20x20 cursor with a best size of 32x32 gets a 32x32 image whose
            // top-left 20x20 area is written below, while the other pixels keep the image's
            // initial contents.
            bgraImage = new WritableImage(
                    width > bestWidth ? width : bestWidth,
                    height > bestHeight ? height : bestHeight);
        } else {
            bgraImage = new WritableImage(width, height);
        }

        PixelWriter bgraWriter = bgraImage.getPixelWriter();
        // data must hold width * height * 4 bytes in B, G, R, A order, rows packed back to back; a
        // 16-pixel-wide cursor has a stride of 64 bytes.
        bgraWriter.setPixels(0, 0, width, height, PixelFormat
                .getByteBgraInstance(), data, 0, width * 4);

        return new ImageCursor(bgraImage);
    }

    private static Cursor loadCursor(String cursorName) {
        try {
            // Keys are built from the enum name, e.g. "TypeHand.file", or "TypeHand.file.mac" on
            // macOS, so macOS can use different image files.
            String filePropertyName = cursorName + ".file";
            if (Environment.isMac()) {
                filePropertyName += ".mac";
            }
            final String imageFileName =
                    properties.getProperty(filePropertyName);
            if (imageFileName != null) {
                // The file name is resolved as a class resource; if nothing is found, getResource
                // returns null, the next line throws, and the catch below returns Cursor.DEFAULT.
                URL fileUrl = CursorType.class.getResource(imageFileName);
                Image image = new Image(fileUrl.toString());
                Point hotspot = new Point(0, 0);
                // Try to make the hotspot point.
                String hotspotPropertyData = properties.getProperty(
                        cursorName + ".hotspot");
                if (hotspotPropertyData != null) {
                    StringTokenizer tokenizer = new StringTokenizer(
                            hotspotPropertyData, ",");
                    // The hotspot needs exactly two comma-separated integers: "7,3" gives (7, 3),
                    // while any other token count leaves (0, 0). If only the second number fails
                    // to parse, x keeps its parsed value and y stays 0.
                    if (tokenizer.countTokens() == 2) {
                        try {
                            hotspot.x = Integer.parseInt(tokenizer.nextToken());
                            hotspot.y = Integer.parseInt(tokenizer.nextToken());
                        } catch (NumberFormatException e) {
                            logger.warning("Failed to parse " +
                                            "hotspot property for cursor: " +
                                            cursorName
                            );
                        }
                    }
                }
                return new ImageCursor(image, hotspot.getX(), hotspot.getY());
            } else {
                // Read cursor from a static field of the Cursor class
                String cursorField = properties.getProperty(
                        cursorName + ".javafx");
                if (cursorField != null) {
                    // The property value names a static field of javafx.scene.Cursor; field.get
                    // ignores its argument for a static field. An unknown name throws
                    // NoSuchFieldException, which the catch below logs.
                    Field field = Cursor.class.getDeclaredField(cursorField);
                    Cursor cursor = (Cursor) field.get(Cursor.class);
                    if (cursor != null) {
                        return cursor;
                    }
                }
            }
        } catch (Exception e) {
            logger.warning("Unable to load cursor from resources: "
                    + cursorName);
        }

        // Also reached when a cursor has neither a file property nor a javafx property.
        return Cursor.DEFAULT;
    }
}
