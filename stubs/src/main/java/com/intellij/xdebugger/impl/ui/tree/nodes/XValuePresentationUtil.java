// Stand-in for the host platform: texts of values and names as the debugger's trees show them.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.xdebugger.frame.presentation.XValuePresentation;

import java.util.function.Consumer;

public final class XValuePresentationUtil {
  private XValuePresentationUtil() {}

  public static String computeValueText(XValuePresentation presentation) {
    return presentation.renderToText();
  }

  /** The name, trimmed of surrounding blanks and cut to the length with an ellipsis. */
  public static void renderName(String name, int maxLength, Consumer<String> appender) {
    String text = name.trim();
    appender.accept(text.length() > maxLength ? text.substring(0, maxLength) + "..." : text);
  }
}
