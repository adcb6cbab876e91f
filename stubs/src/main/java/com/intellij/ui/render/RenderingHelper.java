// Stand-in for the host platform: the width a tree's renderers may use.
package com.intellij.ui.render;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class RenderingHelper {
  private final JComponent myComponent;

  public RenderingHelper(JComponent component) {
    myComponent = component;
  }

  public int getX() {
    return 0;
  }

  public int getY() {
    return 0;
  }

  /** The visible width of the component (its viewport's, when it scrolls). */
  public int getWidth() {
    JScrollPane pane = (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, myComponent);
    return pane != null ? pane.getViewport().getWidth() : myComponent.getWidth();
  }

  public int getRightMargin() {
    return 0;
  }

  public boolean isExpandable() {
    return false;
  }
}
