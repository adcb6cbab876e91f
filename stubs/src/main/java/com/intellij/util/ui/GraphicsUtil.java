// Stand-in for the host platform: graphics helpers.
package com.intellij.util.ui;

import com.intellij.openapi.ui.GraphicsConfig;

import javax.swing.JLabel;
import java.awt.Font;
import java.awt.Graphics;

public final class GraphicsUtil {
  private GraphicsUtil() {}

  public static GraphicsConfig setupAAPainting(Graphics g) {
    return new GraphicsConfig(g).setAntialiasing(true);
  }

  public static int stringWidth(String text, Font font) {
    return new JLabel().getFontMetrics(font).stringWidth(text);
  }
}
