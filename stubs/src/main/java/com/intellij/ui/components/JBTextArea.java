// Stand-in for the host platform.
package com.intellij.ui.components;

import javax.swing.JTextArea;

/** A text area. */
public class JBTextArea extends JTextArea {
  public JBTextArea() {
  }

  public JBTextArea(String text) {
    super(text);
  }

  public JBTextArea(int rows, int columns) {
    super(rows, columns);
  }
}
