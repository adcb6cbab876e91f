// Stand-in for the host platform.
package com.intellij.util.ui;

import javax.swing.UIManager;
import java.awt.Color;

public final class UIUtil {
  private UIUtil() {}

  public static Color getPanelBackground() {
    return UIManager.getColor("Panel.background");
  }

  public static Color getContextHelpForeground() {
    Color c = UIManager.getColor("Label.disabledForeground");
    return c != null ? c : Color.GRAY;
  }

  public static boolean isShowing(java.awt.Component component) {
    return component.isShowing();
  }

  /** The text between the body tags, or between the html tags, or the whole text. */
  public static String getHtmlBody(Html html) {
    String text = html.getText();
    for (String tag : new String[]{"body", "html"}) {
      int start = text.indexOf("<" + tag + ">");
      int end = text.lastIndexOf("</" + tag + ">");
      if (start >= 0 && end > start) return text.substring(start + tag.length() + 2, end);
    }
    return text;
  }
}
