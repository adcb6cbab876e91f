// Stand-in for the host platform: a one-line text field for long values (here without the expanding popup).
package com.intellij.ui.components.fields;

import com.intellij.ui.components.JBTextField;

public class ExpandableTextField extends JBTextField {
  /** Shows the text in a monospaced font, or in the text fields' usual one. */
  public void setMonospaced(boolean monospaced) {
    setFont(monospaced ? new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, getFont().getSize()) : javax.swing.UIManager.getFont("TextField.font"));
  }
}
