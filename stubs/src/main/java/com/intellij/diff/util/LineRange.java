// Stand-in for the host platform: lines [start, end).
package com.intellij.diff.util;

public final class LineRange {
  public final int start;
  public final int end;

  public LineRange(int start, int end) {
    this.start = start;
    this.end = end;
  }
}
