// Stand-in for the host platform.
package com.intellij.util.ui;

import javax.swing.border.EmptyBorder;
import java.awt.Insets;

/** An empty border of the insets given. */
public class JBEmptyBorder extends EmptyBorder {
  public JBEmptyBorder(int offset) {
    this(offset, offset, offset, offset);
  }

  public JBEmptyBorder(Insets insets) {
    super(insets);
  }

  public JBEmptyBorder(int top, int left, int bottom, int right) {
    super(top, left, bottom, right);
  }
}
