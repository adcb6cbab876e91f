// Stand-in for the terminal emulator library (the host's terminal): the size of a terminal in characters.
package com.jediterm.core.util;

public final class TermSize {
  private final int columns;
  private final int rows;

  public TermSize(int columns, int rows) {
    this.columns = columns;
    this.rows = rows;
  }

  public int getColumns() {
    return columns;
  }

  public int getRows() {
    return rows;
  }
}
