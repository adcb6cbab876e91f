// Stand-in for the host platform: a check box with a text and an initial state.
package com.intellij.ui.components;

public class CheckBox extends JBCheckBox {
  public CheckBox(String text) {
    super(text);
  }

  public CheckBox(String text, boolean selected) {
    super(text, selected);
  }

  public CheckBox(String text, boolean selected, String toolTip) {
    super(text, selected);
    setToolTipText(toolTip);
  }
}
