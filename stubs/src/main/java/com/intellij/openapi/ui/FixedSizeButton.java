// Stand-in for the host platform: a small square button beside a field.
package com.intellij.openapi.ui;

import javax.swing.JButton;
import javax.swing.JComponent;
import java.awt.Dimension;

public class FixedSizeButton extends JButton {
  private final JComponent myComponent;

  public FixedSizeButton(JComponent component) {
    super("...");
    myComponent = component;
  }

  public FixedSizeButton() {
    this(null);
  }

  @Override
  public Dimension getPreferredSize() {
    int size = myComponent == null ? super.getPreferredSize().height : myComponent.getPreferredSize().height;
    return new Dimension(size, size);
  }
}
