// Stand-in for the host platform.
package com.intellij.uiDesigner.core;

import javax.swing.JComponent;
import java.awt.Dimension;

/** An empty component that takes up the room left in a grid row or column. */
public class Spacer extends JComponent {
  @Override
  public Dimension getMinimumSize() {
    return new Dimension(0, 0);
  }

  @Override
  public Dimension getPreferredSize() {
    return new Dimension(0, 0);
  }
}
