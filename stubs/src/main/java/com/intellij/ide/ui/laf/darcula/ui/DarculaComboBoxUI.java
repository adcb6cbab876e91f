// Stand-in for the host platform: the combo box look; its client property keys (this host paints combo boxes with Swing's own look).
package com.intellij.ide.ui.laf.darcula.ui;

import javax.swing.plaf.basic.BasicComboBoxUI;

public class DarculaComboBoxUI extends BasicComboBoxUI {
  /** A combo box with this client property set to true draws a line between its text and its arrow button. */
  public static final String PAINT_VERTICAL_LINE = "JComboBox.paintVerticalLine";
}
