// Stand-in for the host platform.
package com.intellij.ui.components;

import javax.swing.Icon;
import javax.swing.JLabel;

public class JBLabel extends JLabel {
  public JBLabel() {}

  public JBLabel(String text, com.intellij.util.ui.UIUtil.ComponentStyle style) {
    this(text);
    com.intellij.util.ui.UIUtil.applyStyle(style, this);
  }

  public JBLabel(String text) {
    super(text);
  }

  public JBLabel(Icon icon) {
    super(icon);
  }

  /** Whether a long text may wrap; the stand-in's label shows its text as a JLabel does. */
  public JBLabel setAllowAutoWrapping(boolean allow) {
    return this;
  }
}
