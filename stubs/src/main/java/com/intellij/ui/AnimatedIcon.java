// Stand-in for the host platform.
package com.intellij.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

/** An icon that shows progress; the stand-in draws a still ring. */
public class AnimatedIcon implements Icon {
  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    g.drawOval(x + 2, y + 2, 11, 11);
  }

  @Override
  public int getIconWidth() {
    return 16;
  }

  @Override
  public int getIconHeight() {
    return 16;
  }

  public static class Default extends AnimatedIcon {
    public static final AnimatedIcon INSTANCE = new Default();
  }

  /** A client property of renderers' owners: animated icons are repainted in them. */
  public static final com.intellij.openapi.util.Key<Boolean> ANIMATION_IN_RENDERER_ALLOWED = com.intellij.openapi.util.Key.create("ANIMATION_IN_RENDERER_ALLOWED");
}
