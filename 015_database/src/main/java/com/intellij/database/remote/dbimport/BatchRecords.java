package com.intellij.database.remote.dbimport;

import it.unimi.dsi.fastutil.ints.Int2LongMap;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * A batch of rows read from an import's source: the rows, the source line of each row where the source has lines (by row
 * index; a row without one is numbered by its place in the import), and how far the source has been read after it.
 */
public class BatchRecords {
  private final List<Object[]> myRecords;
  private final Int2LongMap myLines;
  private final double mySize;

  public BatchRecords(@NotNull List<Object[]> records, @NotNull Int2LongMap lines, double size) {
    myRecords = records;
    myLines = lines;
    mySize = size;
  }

  public @NotNull List<Object[]> getRecords() {
    return myRecords;
  }

  public int getLinesCount() {
    return myRecords.size();
  }

  /** The source line of the row at the index, or -1 when the source has no lines. */
  public long getLine(int index) {
    return myLines.containsKey(index) ? myLines.get(index) : -1;
  }

  /** How much of the source has been read after this batch, in the source's unit (bytes, rows). */
  public double getSize() {
    return mySize;
  }
}
