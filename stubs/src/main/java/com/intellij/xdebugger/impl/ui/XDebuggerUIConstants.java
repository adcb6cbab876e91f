// Stand-in for the host platform: the debugger views' text attributes.
package com.intellij.xdebugger.impl.ui;

import com.intellij.ui.JBColor;
import com.intellij.ui.SimpleTextAttributes;

public final class XDebuggerUIConstants {
  public static final SimpleTextAttributes COLLECTING_DATA_HIGHLIGHT_ATTRIBUTES = new SimpleTextAttributes(SimpleTextAttributes.STYLE_ITALIC, JBColor.GRAY);
  public static final SimpleTextAttributes CHANGED_VALUE_ATTRIBUTES = new SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, JBColor.BLUE);

  private XDebuggerUIConstants() {}
}
