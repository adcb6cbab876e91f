// Stand-in for the host platform: a colored component used as a cell renderer.
package com.intellij.ui;

public class SimpleColoredRenderer extends SimpleColoredComponent {

  private final com.intellij.ui.TableCellState myCellState = new com.intellij.ui.TableCellState();

  /** Takes the colours of a table cell in this state. */
  public void acquireState(javax.swing.JTable table, boolean isSelected, boolean hasFocus, int row, int column) {
    myCellState.collectState(table, isSelected, hasFocus, row, column);
  }

  public com.intellij.ui.TableCellState getCellState() {
    return myCellState;
  }
}
