// Stand-in for the host platform.
package com.intellij.ui.components;

import javax.swing.JTabbedPane;

public class JBTabbedPane extends JTabbedPane {
  public JBTabbedPane() {
  }

  /** Tabs placed at that side (SwingConstants.TOP, ...). */
  public JBTabbedPane(int tabPlacement) {
    super(tabPlacement);
  }

  private java.awt.Insets myTabComponentInsets;

  /** The insets around the components of the tabs (null: none). */
  public void setTabComponentInsets(java.awt.Insets insets) {
    myTabComponentInsets = insets;
  }

  public java.awt.Insets getTabComponentInsets() {
    return myTabComponentInsets;
  }
}
