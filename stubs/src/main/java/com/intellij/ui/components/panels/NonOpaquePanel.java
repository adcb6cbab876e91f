// Stand-in for the host platform.
package com.intellij.ui.components.panels;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.LayoutManager;

/** A transparent panel. */
public class NonOpaquePanel extends JPanel {
  public NonOpaquePanel() {
    this(new BorderLayout());
  }

  public NonOpaquePanel(LayoutManager layout) {
    super(layout);
    setOpaque(false);
  }

  public NonOpaquePanel(JComponent content) {
    this(new BorderLayout());
    add(content, BorderLayout.CENTER);
  }

  /** The component and what it contains are not opaque. */
  public static void setTransparent(javax.swing.JComponent component) {
    component.setOpaque(false);
    for (java.awt.Component c : component.getComponents()) {
      if (c instanceof javax.swing.JComponent j) setTransparent(j);
    }
  }
}
