// Stand-in for the host platform.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.editor.Editor;
import com.intellij.ui.awt.RelativePoint;

import java.awt.Point;

public class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory();

  public static JBPopupFactory getInstance() {
    return INSTANCE;
  }

  /** Where a popup for the editor goes: its top left corner. */
  public RelativePoint guessBestPopupLocation(Editor editor) {
    return new RelativePoint(editor.getComponent(), new Point(0, 0));
  }
}
