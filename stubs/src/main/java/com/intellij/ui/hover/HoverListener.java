// Stand-in for the host platform.
package com.intellij.ui.hover;

import java.awt.Component;

/** Hears the mouse entering, moving over and leaving a component. */
public abstract class HoverListener {
  public abstract void mouseEntered(Component component, int x, int y);

  public abstract void mouseMoved(Component component, int x, int y);

  public abstract void mouseExited(Component component);
}
