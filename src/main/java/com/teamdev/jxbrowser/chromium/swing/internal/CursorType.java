/*
 * Turns a numeric cursor type from the browser into an AWT Cursor, using the enum's declaration
 * order as the numbering. The static initializer loads a properties resource once. loadCursor
 * looks each named type up there, either as an image file with a hotspot or as the name of a
 * java.awt.Cursor constant. The custom type instead builds a cursor from a 4-byte-per-pixel bitmap
 * sized to the toolkit's preferred cursor size. Indices past the end and failed lookups fall back
 * to the default cursor.
 */
package com.teamdev.jxbrowser.chromium.swing.internal;

import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.internal.Environment;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * Maps Blink cursor types to java cursor types.
 */
public enum CursorType {
  /**
   * Order matters: toJavaCursor indexes values() by the incoming number, so TypePointer is 0, and
   * reordering or inserting constants shifts every mapping.
   */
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
  /**
   * TypeCustom is handled in code before loadCursor, so its name is never looked up in the
   * properties.
   */
  TypeCustom;

  /**
   * Keys have the forms Name.file, Name.file.mac, Name.hotspot and Name.swing, where Name is a
   * constant's name.
   */
  private static final Properties properties = new Properties();
  private static final Logger logger = LoggerProvider.getBrowserLogger();

  static {
    URL path =
        CursorType.class.getResource("/com/teamdev/jxbrowser/chromium/internal/cursors.properties");
    // If the resource is absent, the properties stay empty and every non-custom type ends at the
    // default cursor.
    if (path != null) {
      try {
        InputStream inputStream = path.openStream();
        properties.load(inputStream);
        inputStream.close();
      } catch (IOException e) {
        logger.warning("Unable to load cursors properties from:" + path);
      }
    }
  }

  public static Cursor toJavaCursor(int type, byte[] bitmap, int width, int height, int hotspotX,
                                    int hotspotY) {
    CursorType[] cursorTypes = CursorType.values();
    // Only the upper bound is checked: with 44 constants, a type of 44 or more returns the default
    // cursor.
    if (type < cursorTypes.length) {
      CursorType cursorType = cursorTypes[type];
      if (cursorType == TypeCustom) {
        // Handle custom cursor separately
        if (width == 0 || height == 0) {
          return null;
        }
        // getBestCursorSize returns the nearest size the platform supports, and 0x0 when custom
        // cursors aren't supported.
        Dimension bestSize = Toolkit.getDefaultToolkit().getBestCursorSize(width, height);
        int bestWidth = bestSize.width;
        int bestHeight = bestSize.height;
        if (bestWidth == 0 && bestHeight == 0) {
          return Cursor.getDefaultCursor();
        }

        // Converting bitmap data
        int[] convertedBitmap = new int[bitmap.length / 4];
        int idx = 0;
        for (int i = 0; i < bitmap.length; i += 4) {
          // The & 0xFF mask turns signed bytes into 0..255, so sign extension can't overwrite the
          // higher channels.
          int a = bitmap[i + 3] & 0xFF;
          int r = bitmap[i + 2] & 0xFF;
          int g = bitmap[i + 1] & 0xFF;
          int b = bitmap[i] & 0xFF;
          convertedBitmap[idx++] = (a << 24) | (r << 16) | (g << 8) | b;
        }

        // Write received data to BufferedImage
        BufferedImage cursorImage;
        if (Environment.isWindows()) {
          // On Windows the canvas is at least the best size in each dimension, so a 20x20 bitmap
          // with a 32x32 best size sits in the top-left corner of a 32x32 image. The later scaling
          // step then draws 32x32 to 32x32, so the bitmap is padded rather than stretched.
          int imageWidth = width >= bestWidth ? width : bestWidth,
              imageHeight = height >= bestHeight ? height : bestHeight;
          cursorImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
          // Handle cursor sizes other than standard ones
          if (width < bestWidth || height < bestHeight) {
            Graphics2D graphics2D = (Graphics2D) cursorImage.getGraphics();
            graphics2D.setColor(new Color(0, 0, 0, 0));
            // DST_OVER paints the fully transparent colour only beneath existing pixels, across
            // the best-size area.
            graphics2D.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OVER));
            graphics2D.fillRect(0, 0, bestWidth, bestHeight);
          }
        } else {
          // On other platforms the image matches the bitmap exactly, and any size difference is
          // handled by scaling below.
          cursorImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        }
        // Row-major indexing: pixel (x, y) is at x + y*width, so the bitmap must hold width*height
        // pixels.
        for (int y = 0; y < height; y++) {
          for (int x = 0; x < width; x++) {
            cursorImage.setRGB(x, y, convertedBitmap[x + y * width]);
          }
        }

        // Resize initial image or use it unchanged
        BufferedImage finalImage;
        // Any size mismatch redraws the image scaled to the best size; for example, a 48x48 image
        // is shrunk to 32x32.
        if (width == bestWidth && height == bestHeight) {
          finalImage = cursorImage;
        } else {
          finalImage = new BufferedImage(bestWidth, bestHeight, BufferedImage.TYPE_INT_ARGB);
          Graphics2D graphics2D = (Graphics2D) finalImage.getGraphics();
          graphics2D.drawImage(cursorImage, 0, 0, bestWidth, bestHeight, null);
        }

        // The hotspot is passed unscaled, in the bitmap's own coordinates.
        return Toolkit.getDefaultToolkit()
            .createCustomCursor(finalImage, new Point(hotspotX, hotspotY), "customCursor");
      } else {
        return loadCursor(cursorType.name());
      }
    } else {
      return Cursor.getDefaultCursor();
    }
  }

  private static Cursor loadCursor(String typeName) {
    try {
      // On macOS only the .mac key is read for the file; if it is missing, the .swing entry is
      // tried next.
      String fileIdentifier = typeName + ".file";
      if (Environment.isMac()) {
        fileIdentifier += ".mac";
      }
      String fileSpec = properties.getProperty(fileIdentifier);
      if (fileSpec != null) {
        URL path = CursorType.class.getResource(fileSpec);
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Image image = toolkit.getImage(path);
        // The hotspot stays (0,0) unless the property has exactly two comma-separated integers, so
        // "7,3" gives (7,3). If only the second number fails to parse, x keeps its parsed value.
        Point hotspot = new Point(0, 0);
        String hotspotStr = properties.getProperty(typeName + ".hotspot");
        if (hotspotStr != null) {
          StringTokenizer tokenizer = new StringTokenizer(hotspotStr, ",");
          if (tokenizer.countTokens() == 2) {
            try {
              hotspot.x = Integer.parseInt(tokenizer.nextToken());
              hotspot.y = Integer.parseInt(tokenizer.nextToken());
            } catch (NumberFormatException e) {
              logger.warning("Failed to parse hotspot property for cursor: " + typeName);
            }
          }
        }
        return toolkit.createCustomCursor(image, hotspot, typeName);
      } else {
        String swingCursorType = properties.getProperty(typeName + ".swing");
        if (swingCursorType != null) {
          // The value must name a static int field of java.awt.Cursor; an unknown name throws,
          // which the catch below turns into the default cursor.
          int type = Cursor.class.getDeclaredField(swingCursorType).getInt(null);
          return new Cursor(type);
        }
      }
    } catch (Exception e) {
      // Any failure in the lookup, including a null image URL or a bad field name, is logged and
      // falls through to the default cursor.
      logger.warning("Unable to load cursor from resources: " + typeName);
    }
    return Cursor.getDefaultCursor();
  }
}
