// Stand-in for the host platform: the colours and border of a table cell being rendered.
package com.intellij.ui;

import javax.swing.JComponent;
import javax.swing.JTable;
import java.awt.Color;

public class TableCellState {
  private Color myForeground;
  private Color myBackground;
  private boolean mySelected;
  private boolean myFocused;

  public void collectState(JTable table, boolean isSelected, boolean hasFocus, int row, int column) {
    mySelected = isSelected;
    myFocused = hasFocus;
    myForeground = isSelected ? table.getSelectionForeground() : table.getForeground();
    myBackground = isSelected ? table.getSelectionBackground() : table.getBackground();
  }

  public void updateRenderer(JComponent renderer) {
    if (myForeground != null) renderer.setForeground(myForeground);
    if (myBackground != null) renderer.setBackground(myBackground);
  }

  public Color getForeground() {
    return myForeground;
  }

  public Color getBackground() {
    return myBackground;
  }

  public boolean isSelected() {
    return mySelected;
  }

  public boolean isFocused() {
    return myFocused;
  }
}
