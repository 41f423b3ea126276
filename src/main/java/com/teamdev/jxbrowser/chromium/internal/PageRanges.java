/*
 * Converts page ranges between three forms: a colon-separated text of "from,to" pairs, a list of
 * PageRange objects, and a sorted list of single page numbers. from and to convert between the
 * text and the objects. getPageNumbers expands ranges into pages, and getPageRanges collapses runs
 * of consecutive pages back into ranges.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.PageRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class PageRanges {

  /**
   * For example, "0,2:5,5:" parses to (0,2) and (5,5). StringTokenizer skips empty pieces, so the
   * trailing colon written by to is accepted and an empty string yields an empty list. A piece
   * without exactly two comma-separated parts, or with a non-integer part, throws
   * IllegalArgumentException naming the whole input.
   */
  public static List<PageRange> from(final String all) {
    final List<PageRange> pageRanges = new ArrayList<PageRange>();
    StringTokenizer tk = new StringTokenizer(all, ":");
    while (tk.hasMoreTokens()) {
      final String str = tk.nextToken();
      String[] tokens;
      if ((tokens = str.split(",")).length != 2) {
        throw new IllegalArgumentException("Invalid string format. String: " + all);
      } else {
        try {
          final int from = Integer.valueOf(tokens[0]);
          final int to = Integer.valueOf(tokens[1]);
          pageRanges.add(new PageRange(from, to));
        } catch (NumberFormatException e) {
          throw new IllegalArgumentException("Invalid string format. " +
                  "String: " + all, e);
        }
      }
    }
    return pageRanges;
  }

  /**
   * Expands inclusive ranges, skipping duplicates and sorting the result: (3,5) and (1,4) give
   * 1,2,3,4,5. A range whose from is greater than its to contributes no pages.
   */
  public static List<Integer> getPageNumbers(List<PageRange> pageRanges) {
    final List<Integer> pageNumbers = new ArrayList<Integer>();
    for (PageRange pageRange : pageRanges)
      for (int i = pageRange.getFrom(); i <= pageRange.getTo(); i++)
        if (!pageNumbers.contains(i)) {
          pageNumbers.add(i);
        }
    Collections.sort(pageNumbers);
    return pageNumbers;
  }

  /**
   * Groups runs in the order given, where each number is one more than the previous. For example,
   * [1,2,3,7,8] gives (1,3) and (7,8), while an unsorted [3,1,2] gives (3,3) and (1,2).
   */
  public static List<PageRange> getPageRanges(List<Integer> pageNumbers) {
    final List<PageRange> pageRanges = new ArrayList<PageRange>();
    for (int i = 0; i < pageNumbers.size(); i++) {
      final LinkedList<Integer> currentRange = new LinkedList<Integer>();
      currentRange.add(pageNumbers.get(i));
      int next = i + 1;
      while (next < pageNumbers.size() && currentRange.getLast() + 1 == pageNumbers.get(next)) {
        currentRange.add(pageNumbers.get(next));
        // Advancing i here skips the numbers already absorbed into the current range, so the outer
        // loop resumes at the first number after the run.
        i++;
        next++;
      }
      pageRanges.add(new PageRange(currentRange.getFirst(), currentRange.getLast()));
    }
    return pageRanges;
  }

  /**
   * Writes each range as "from,to" followed by a colon, trailing colon included, which is the form
   * that from reads back; an empty list gives an empty string.
   */
  public static String to(List<PageRange> pageRanges) {
    if (pageRanges == null) {
      throw new IllegalArgumentException("The pageRanges cannot be null.");
    }
    StringBuilder sb = new StringBuilder();
    for (PageRange pageRange : pageRanges) {
      sb.append(pageRange.getFrom());
      sb.append(',');
      sb.append(pageRange.getTo());
      sb.append(':');
    }
    return sb.toString();
  }

}
