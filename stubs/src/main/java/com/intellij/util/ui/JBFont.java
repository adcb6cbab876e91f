// Stand-in for the host platform.
package com.intellij.util.ui;

import javax.swing.UIManager;
import java.awt.Font;

public final class JBFont {
  private JBFont() {}

  /** The font as it is (the host scales it to the screen). */
  public static Font create(Font font) {
    return font;
  }

  /** The look and feel's label font. */
  public static Font label() {
    return UIManager.getFont("Label.font");
  }
}
