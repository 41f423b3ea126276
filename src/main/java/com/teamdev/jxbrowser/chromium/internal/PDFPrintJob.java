/*
 * Pairs the destination file of a PDF print job with an optional listener. The listener may be
 * null, which is what hasListener checks before a caller uses getListener.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.events.PrintJobListener;

import java.io.File;

public class PDFPrintJob {

  private final File destFilePath;
  private final PrintJobListener listener;

  public PDFPrintJob(File destFilePath, PrintJobListener listener) {
    this.destFilePath = destFilePath;
    this.listener = listener;
  }

  public File getDestFilePath() {
    return destFilePath;
  }

  public PrintJobListener getListener() {
    return listener;
  }

  public boolean hasListener() {
    return listener != null;
  }

}
