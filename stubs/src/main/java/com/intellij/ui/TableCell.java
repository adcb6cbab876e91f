// Stand-in for the host platform: a cell of a table, by its row and column.
package com.intellij.ui;

public final class TableCell {
  public final int row;
  public final int column;

  public TableCell(int row, int column) {
    this.row = row;
    this.column = column;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TableCell c && c.row == row && c.column == column;
  }

  @Override
  public int hashCode() {
    return 31 * row + column;
  }
}
