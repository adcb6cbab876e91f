// Stand-in for the host platform.
package com.intellij.ui.components;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

/** A box of components in a row or a column. */
public class JBBox extends JComponent {
  public JBBox(int axis) {
    setLayout(new BoxLayout(this, axis));
  }

  public static JBBox createHorizontalBox() {
    return new JBBox(BoxLayout.X_AXIS);
  }

  public static JBBox createVerticalBox() {
    return new JBBox(BoxLayout.Y_AXIS);
  }

  public static java.awt.Component createHorizontalStrut(int width) {
    return Box.createHorizontalStrut(width);
  }

  public static java.awt.Component createVerticalStrut(int height) {
    return Box.createVerticalStrut(height);
  }
}
