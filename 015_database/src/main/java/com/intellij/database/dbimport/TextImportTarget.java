/*
 * Collects imported records as plain text in one buffer instead of writing them anywhere else.
 * beforeImportStart writes a "-- columns" section that describes each producer column, and then a
 * "-- data" marker. Each importBatch call appends one pipe-delimited line per record and adds the
 * batch's line count to a running total. toString returns the text gathered so far, and
 * getInsertedRows returns the total.
 */
package com.intellij.database.dbimport;

import com.intellij.database.data.types.SizeProvider;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import com.intellij.database.remote.dbimport.BatchRecords;
import com.intellij.database.remote.dbimport.ErrorRecord;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextImportTarget implements ImportTarget {
  public static final String SEPARATOR = "\n";

  private final StringBuilder myStringBuilder = new StringBuilder();
  private long myLines;

  @Override
  public void beforeImportStart(@NotNull ImportInfo info) {
    List<? extends ColumnDescriptor> producers = info.getProducers();

    myStringBuilder.append("-- columns\n");
    for (int i = 0; i < producers.size(); i++) {
      ColumnDescriptor producer = producers.get(i);
      // Each column puts its type name and its type on separate lines, and adds size and scale
      // lines only when the descriptor is a SizeProvider.
      myStringBuilder.append(producer.getTypeName()).append(SEPARATOR).append(producer.getType());
      SizeProvider provider = ObjectUtils.tryCast(producer, SizeProvider.class);
      if (provider != null) {
        myStringBuilder.append(SEPARATOR).append(provider.getSize()).append(SEPARATOR).append(provider.getScale());
      }
      // The separator goes only between columns; the trailing "\n-- data\n" ends the last one, so
      // two plain columns give "-- columns\nA\n1\nB\n2\n-- data\n".
      if (i < producers.size() - 1) myStringBuilder.append(SEPARATOR);
    }
    myStringBuilder.append("\n-- data\n");
  }

  @Override
  public void afterImportEnd(@NotNull ImportInfo info) {
  }

  @Override
  public @NotNull List<ErrorRecord> importBatch(@NotNull ImportInfo info, @NotNull BatchRecords records) {
    // Adds the line count the batch reports, not the number of records appended below.
    myLines += records.getLinesCount();
    for (Object[] objects : records.getRecords()) {
      myStringBuilder.append("|");
      for (Object object : objects) {
        // Every value is cast to String, so a non-String value throws ClassCastException; a record
        // {"a","b"} becomes "|a|b|".
        myStringBuilder.append((String)object).append("|");
      }
      myStringBuilder.append(SEPARATOR);
    }
    // No errors are ever reported.
    return ContainerUtil.emptyList();
  }

  @Override
  public @Nullable Long getInsertedRows() {
    return myLines;
  }

  @Override
  public String toString() {
    return myStringBuilder.toString();
  }

  @Override
  public @NotNull Combination combine(@NotNull ReaderTask.Source source) {
    return ConcurrentCombination.INSTANCE;
  }
}
