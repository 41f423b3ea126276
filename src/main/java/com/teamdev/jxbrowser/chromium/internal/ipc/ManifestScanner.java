/*
 * Finds every resource with the configured manifest name under a decoded folder prefix on the
 * class loader's path, splits each into entry blocks and keeps the blocks whose product value
 * equals the given product name. getEntries calls findManifests, which wraps each resource URL in
 * a ManifestSource. readEntries then reads that URL line by line and chooses the block format by
 * whether the line parses as a date. Each kept entry is wrapped with the URL it came from. The
 * same class also acts as a FileFilter for files whose path ends in the manifest name.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.DatedManifestEntry;
import com.teamdev.jxbrowser.chromium.LocatedManifestEntry;
import com.teamdev.jxbrowser.chromium.ManifestEntry;
import com.teamdev.jxbrowser.chromium.ManifestEntryProvider;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

final class ManifestScanner implements ManifestEntryProvider, FileFilter {

  /**
   * Resolved once at class load: the decoded key is both the property name and its default, so a
   * system property of that name replaces it.
   */
  private static final String manifestName = lookupManifestName();
  private final String productName;

  private static String lookupManifestName() {
    String key = "-3pfdgyy7iw30e180852lch6dp";
    key = ManifestEntry.decode(key);
    try {
      return System.getProperty(key, key);
    }
    catch (Exception e) {
      return key;
    }
  }

  ManifestScanner(String productName) {
    this.productName = productName;
  }

  @Override
  public final List getEntries() {
    List ee = new LinkedList();
    for (ManifestSource manifestSource : findManifests(manifestName)) {
      Collection entries = new LinkedList();
      for (ManifestEntry mlf : manifestSource.readEntries()) {
        entries.add(new LocatedManifestEntry(mlf, manifestSource.url.toString()));
      }
      ee.addAll(entries);
    }
    return ee;
  }

  @Override
  public final boolean accept(File file) {
    String path = file.getAbsolutePath();
    // The path is lowercased before comparison, while manifestName is compared as it stands.
    return path.toLowerCase().endsWith(manifestName);
  }

  private Collection<ManifestSource> findManifests(String manifest) {
    Collection<ManifestSource> sourcesList = new LinkedList<>();
    StringBuilder query = new StringBuilder(ManifestEntry.decode("-asu0f8zb2yey"));
    query.append('/').append(manifest);
    try {
      // getResources yields one URL for each jar or directory on the loader's path that holds a
      // match, so several sources may be found.
      Enumeration mlfs = getClass().getClassLoader().getResources(query.toString());
      while (mlfs.hasMoreElements()) {
        URL mlfUrl = (URL)mlfs.nextElement();
        sourcesList.add(new ManifestSource(productName, mlfUrl));
      }
    }
    catch (IOException e) {
      // Sources found so far are still returned.
    }
    return sourcesList;
  }

  final static class ManifestSource {

    private final URL url;
    private final String productName;
    /**
     * This SimpleDateFormat is shared by every source, and SimpleDateFormat is not thread-safe, so
     * parseDate calls must not run concurrently.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.ENGLISH);

    private ManifestSource(String productName, URL url) {
      if (productName == null)
        throw new IllegalArgumentException("The productName parameter cannot be null.");
      if (url == null)
        throw new IllegalArgumentException("The url parameter cannot be null.");
      this.url = url;
      this.productName = productName;
    }

    private Iterable<ManifestEntry> readEntries() {
      Collection schedulesToRun = new ArrayList();
      try {
        InputStream stream = url.openStream();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String line;
        while ((line = reader.readLine()) != null) {

          ManifestEntry facts;
          // DateFormat.parse only needs a date at the start of the line, so a line that begins
          // with one opens a dated block; any other line opens a plain block.
          if (parseDate(line) == null) {
            // Block ends at the first empty line.
            StringBuilder builder = new StringBuilder();
            while (line != null && !line.isEmpty()) {
              builder.append(line).append('\n');
              line = reader.readLine();
            }

            ByteArrayInputStream inputStream = new ByteArrayInputStream(builder.toString().getBytes());
            facts = new ManifestEntry(inputStream);
          }
          else {
            // Date-headed block spans a fixed number of lines, extended by marker lines.
            StringBuilder builder = new StringBuilder();
            int linesRead = 0;
            // Counts the date line too: each line in the block that starts with the decoded marker
            // adds two more, so one marker makes a 13-line block.
            int linesLimit = 11;
            while (linesRead < linesLimit && line != null) {
              if (line.startsWith(ManifestEntry.decode("-1klba9o9enzdhkxsqlsitm8cm"))) {
                linesLimit += 2;
              }
              builder.append(line).append('\n');

              line = reader.readLine();
              linesRead++;
            }

            ByteArrayInputStream inputStream = new ByteArrayInputStream(builder.toString().getBytes());
            facts = new DatedManifestEntry(inputStream);
          }
          // productName is never null (the constructor rejects null), so a missing product value
          // simply fails the match and the block is dropped.
          String productValue = facts.getValue(ManifestEntry.decode("1q7n272qd84"));
          if (productName.equals(productValue)) {
            schedulesToRun.add(facts);
          }
        }
      }
      catch (IOException e) {
        // On any read failure, entries already collected from this source are discarded.
        return new ArrayList<>();
      }
      return schedulesToRun;
    }

    /**
     * Returns null instead of throwing when the line doesn't match the pattern.
     */
    private static Date parseDate(String date) {
      Date parsedDate;
      try {
        parsedDate = dateFormat.parse(date);
      }
      catch (ParseException e) {
        parsedDate = null;
      }
      return parsedDate;
    }

  }

}
