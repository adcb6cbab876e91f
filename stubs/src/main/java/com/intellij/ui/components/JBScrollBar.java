// Stand-in for the host platform: a scroll bar.
package com.intellij.ui.components;

import javax.swing.JScrollBar;

public class JBScrollBar extends JScrollBar {
  public JBScrollBar() {
    super();
  }

  public JBScrollBar(int orientation) {
    super(orientation);
  }
}
