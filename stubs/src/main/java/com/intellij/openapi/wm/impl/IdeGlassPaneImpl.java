// Stand-in for the host platform.
package com.intellij.openapi.wm.impl;

import javax.swing.JPanel;
import javax.swing.JRootPane;

/** The glass pane of a root pane, on which the host paints overlays: a transparent panel, hidden until something is shown on it. */
public class IdeGlassPaneImpl extends JPanel {
  public IdeGlassPaneImpl(JRootPane rootPane, boolean installPainters) {
    super(null);
    setOpaque(false);
    setVisible(false);
  }
}
