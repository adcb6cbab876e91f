// Stand-in for the host platform.
package com.intellij.ui.components.panels;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

/** A panel holding one component. */
public class Wrapper extends JPanel {
  public Wrapper(JComponent content) {
    super(new BorderLayout());
    add(content, BorderLayout.CENTER);
    setOpaque(false);
  }

  public Wrapper() {
    super(new BorderLayout());
    setOpaque(false);
  }

  /** Replaces the component held. */
  public void setContent(JComponent content) {
    removeAll();
    if (content != null) add(content, BorderLayout.CENTER);
    revalidate();
    repaint();
  }
}
