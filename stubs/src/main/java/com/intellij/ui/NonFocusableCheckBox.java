// Stand-in for the host platform: a check box that takes no focus.
package com.intellij.ui;

import javax.swing.JCheckBox;

public class NonFocusableCheckBox extends JCheckBox {
  public NonFocusableCheckBox(String text) {
    super(text);
    setFocusable(false);
  }
}
