/*
 * Turns a serialized plugin list into PluginInfo objects. Plugins are separated by "|", and each
 * plugin holds six fields separated by FIELD_DELIMITER: name, description, version, path, type and
 * MIME types. The MIME types are in turn joined by MIME_TYPE_DELIMITER. A malformed plugin is
 * logged and skipped, so the other plugins are still returned.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.PluginInfo;
import com.teamdev.jxbrowser.chromium.PluginType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class PluginInfoParser {

  private static final Logger logger = LoggerProvider.getBrowserLogger();

  public static final String PLUGIN_DELIMITER = "|";

  /**
   * Both delimiters are compiled as regular expressions below; they contain no regex
   * metacharacters, so they match literally.
   */
  public static final String MIME_TYPE_DELIMITER = "jxb-part";

  public static final String FIELD_DELIMITER = "jxb-field";

  private static final Pattern fieldPattern = Pattern.compile(FIELD_DELIMITER);

  private static final Pattern mimePartPattern = Pattern.compile(MIME_TYPE_DELIMITER);

  public static List<PluginInfo> parsePluginsInfo(String serializedString) {
    final List<PluginInfo> pluginInfoList = new ArrayList<PluginInfo>();
    // StringTokenizer skips empty pieces, so consecutive or trailing "|" characters produce no
    // empty plugin entries.
    final StringTokenizer st = new StringTokenizer(serializedString, PluginInfoParser.PLUGIN_DELIMITER);
    while (st.hasMoreTokens()) {
      final String pluginToken = st.nextToken();
      final PluginInfo pluginInfo = parsePluginInfo(pluginToken);
      if (pluginInfo != null) {
        pluginInfoList.add(pluginInfo);
      }
    }
    return pluginInfoList;
  }

  public static PluginInfo parsePluginInfo(String pluginToken) {
    PluginInfo pluginInfo = null;
    try {
      // The Integer.MAX_VALUE limit keeps trailing empty fields. A plugin whose last field is
      // empty still splits into six tokens instead of five and is not rejected.
      final String[] tokens = fieldPattern.split(pluginToken, Integer.MAX_VALUE);
      if (tokens.length != 6) {
        logger.log(Level.SEVERE, "Failed to parse the '" + pluginToken + "' plugin representation.");
        return null;
      }
      final String name = tokens[0];
      final String description = tokens[1];
      final String version = tokens[2];
      final String path = tokens[3];
      final PluginType type = PluginType.fromString(tokens[4]);
      final List<String> mimeTypes = new ArrayList<String>();
      Collections.addAll(mimeTypes, mimePartPattern.split(tokens[5]));
      pluginInfo = new PluginInfo(name, description, version, path, mimeTypes, type);
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Failed to parse the '" + pluginToken + "' plugin representation", e);
    }
    return pluginInfo;
  }

}
