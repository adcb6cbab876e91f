// Stand-in for the host platform: an icon with a second one painted over it where the overlay's shape says.
package com.intellij.ui.icons;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Shape;

public abstract class IconWithOverlay implements ReplaceableIcon {
  private final Icon myMain;
  private final Icon myOverlay;

  protected IconWithOverlay(Icon main, Icon overlay) {
    myMain = main;
    myOverlay = overlay;
  }

  public Icon getMainIcon() {
    return myMain;
  }

  public Icon getOverlayIcon() {
    return myOverlay;
  }

  public abstract IconWithOverlay copy();

  public abstract IconWithOverlay deepCopy();

  /** The scale the icon is painted at: the stand-in paints at the icons' own size. */
  public float getScale() {
    return 1f;
  }

  /** Where the main icon is cut away for the overlay, or null. */
  public Shape getOverlayShape(int x, int y) {
    return null;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    myMain.paintIcon(c, g, x, y);
    myOverlay.paintIcon(c, g, x, y);
  }

  @Override
  public int getIconWidth() {
    return Math.max(myMain.getIconWidth(), myOverlay.getIconWidth());
  }

  @Override
  public int getIconHeight() {
    return Math.max(myMain.getIconHeight(), myOverlay.getIconHeight());
  }
}
