// Stand-in for the host platform.
package com.intellij.openapi.ui;

import javax.swing.JPanel;
import java.awt.Color;
import java.awt.GridBagLayout;

/** The panel the UI DSL builds. */
public class DialogPanel extends JPanel {
  public DialogPanel() {
    super(new GridBagLayout());
  }

  public DialogPanel withBackground(Color background) {
    setBackground(background);
    return this;
  }
}
