// Stand-in for the host platform: a panel with one component at each side.
package com.intellij.ui.components;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class TwoSideComponent extends JPanel {
  public TwoSideComponent(JComponent left, JComponent right) {
    super(new BorderLayout());
    add(left, BorderLayout.WEST);
    add(right, BorderLayout.EAST);
  }
}
