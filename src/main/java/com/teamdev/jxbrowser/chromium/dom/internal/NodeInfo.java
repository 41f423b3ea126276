/*
 * Parses node descriptions of the form "pointer,type[,name]" into immutable NodeInfo values.
 * getNodeInfos first splits a list on ';' and then parses each entry with getNodeInfo, so the
 * factory can turn the results into node objects.
 */
package com.teamdev.jxbrowser.chromium.dom.internal;

import com.teamdev.jxbrowser.chromium.dom.DOMNodeType;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class NodeInfo {
  /**
   * Either ',' or ';' separates fields, so "12;1" also parses as a single node.
   */
  private static final Pattern separatorPattern = Pattern.compile(",|;");

  private final long nodePtr;
  private final DOMNodeType nodeType;
  private final String tagName;

  public static NodeInfo getNodeInfo(String text) {
    // Null or empty input means no node and returns null instead of throwing.
    if (text == null || text.isEmpty())
      return null;
    String[] fields = separatorPattern.split(text);
    if (fields.length < 2)
      throw new IllegalArgumentException("Wrong string format: " + text);
    String ptrText = fields[0];
    String typeText = fields[1];
    // A missing third field gives an empty name, and any fields after the third are ignored. For
    // example, "34,3" gives pointer 34, the type for 3 and the name "". Non-numeric pointer or
    // type text throws NumberFormatException.
    String name = fields.length > 2 ? fields[2] : "";
    long ptr = Long.valueOf(ptrText);
    DOMNodeType nodeType = DOMNodeType.valueOf(Long.valueOf(typeText).longValue());
    return new NodeInfo(ptr, nodeType, name);
  }

  public static List<NodeInfo> getNodeInfos(String text) {
    List<NodeInfo> infos = new ArrayList<NodeInfo>();
    // StringTokenizer skips empty tokens, so getNodeInfo never returns null here. Empty text gives
    // an empty list, and null text throws NullPointerException.
    StringTokenizer tokenizer = new StringTokenizer(text, ";");
    while (tokenizer.hasMoreTokens()) {
      NodeInfo info = getNodeInfo(tokenizer.nextToken());
      infos.add(info);
    }
    return infos;
  }

  private NodeInfo(long nodePtr, DOMNodeType nodeType, String tagName) {
    this.nodePtr = nodePtr;
    this.nodeType = nodeType;
    this.tagName = tagName;
  }

  public long getNodePtr() {
    return nodePtr;
  }

  public DOMNodeType getNodeType() {
    return nodeType;
  }

  public String getTagName() {
    return tagName;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("NodeInfo{");
    sb.append("ptr=").append(nodePtr);
    sb.append(", type=").append(nodeType);
    sb.append(", tagName='").append(tagName).append('\'');
    sb.append('}');
    return sb.toString();
  }
}
