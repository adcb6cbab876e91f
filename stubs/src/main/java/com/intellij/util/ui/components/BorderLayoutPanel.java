// Stand-in for the host platform.
package com.intellij.util.ui.components;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class BorderLayoutPanel extends JPanel {
  public BorderLayoutPanel() {
    this(0, 0);
  }

  public BorderLayoutPanel(int hgap, int vgap) {
    super(new BorderLayout(hgap, vgap));
  }

  public BorderLayoutPanel addToCenter(JComponent component) {
    add(component, BorderLayout.CENTER);
    return this;
  }

  public BorderLayoutPanel addToTop(JComponent component) {
    add(component, BorderLayout.NORTH);
    return this;
  }

  public BorderLayoutPanel addToBottom(JComponent component) {
    add(component, BorderLayout.SOUTH);
    return this;
  }

  public BorderLayoutPanel addToLeft(JComponent component) {
    add(component, BorderLayout.WEST);
    return this;
  }

  public BorderLayoutPanel addToRight(JComponent component) {
    add(component, BorderLayout.EAST);
    return this;
  }

  public BorderLayoutPanel withBorder(javax.swing.border.Border border) {
    setBorder(border);
    return this;
  }

  public BorderLayoutPanel withBackground(java.awt.Color color) {
    setBackground(color);
    return this;
  }

  public BorderLayoutPanel andTransparent() {
    setOpaque(false);
    return this;
  }
}
