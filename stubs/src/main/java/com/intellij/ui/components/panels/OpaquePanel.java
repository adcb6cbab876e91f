// Stand-in for the host platform: a panel that paints its background.
package com.intellij.ui.components.panels;

import javax.swing.JPanel;
import java.awt.LayoutManager;

public class OpaquePanel extends JPanel {
  public OpaquePanel(LayoutManager layout) {
    super(layout);
    setOpaque(true);
  }
}
