// Stand-in for the host platform: the look and feel's scroll pane border (a plain line here).
package com.intellij.ide.ui.laf.darcula.ui;

import javax.swing.border.LineBorder;
import java.awt.Color;

public class DarculaScrollPaneBorder extends LineBorder {
  public DarculaScrollPaneBorder() {
    super(new Color(0xC9CCD6));
  }
}
