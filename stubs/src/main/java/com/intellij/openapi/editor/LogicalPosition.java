// Stand-in for the host platform.
package com.intellij.openapi.editor;

import java.util.Objects;

/** A line and column of an editor's text, both from 0. */
public final class LogicalPosition {
  public final int line;
  public final int column;

  public LogicalPosition(int line, int column) {
    this.line = line;
    this.column = column;
  }

  public int line() {
    return line;
  }

  public int column() {
    return column;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof LogicalPosition p && p.line == line && p.column == column;
  }

  @Override
  public int hashCode() {
    return Objects.hash(line, column);
  }

  @Override
  public String toString() {
    return "LogicalPosition[line=" + line + ", column=" + column + "]";
  }
}
