// Stand-in for the host platform.
package com.intellij;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/** The host's common texts (button and title texts); message() formats a pattern of a bundle. */
public final class CommonBundle {
  private CommonBundle() {}

  public static String message(ResourceBundle bundle, String key, Object... params) {
    String pattern = bundle.containsKey(key) ? bundle.getString(key) : key;
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }

  /** A message of the host's common bundle (messages/CommonBundle.properties). */
  public static String message(String key, Object... params) {
    return message(ResourceBundle.getBundle("messages.CommonBundle", java.util.Locale.ROOT, CommonBundle.class.getClassLoader()), key, params);
  }

  public static String getOkButtonText() {
    return "OK";
  }

  public static String getCancelButtonText() {
    return "Cancel";
  }

  public static String getYesButtonText() {
    return "Yes";
  }

  public static String getNoButtonText() {
    return "No";
  }

  public static String getYesForAllButtonText() {
    return "Yes for All";
  }

  public static String getCloseButtonText() {
    return "Close";
  }

  public static String getErrorTitle() {
    return "Error";
  }

  public static String getWarningTitle() {
    return "Warning";
  }

  public static String getLoadingTreeNodeText() {
    return "Loading...";
  }
}
