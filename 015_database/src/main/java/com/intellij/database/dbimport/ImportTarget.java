package com.intellij.database.dbimport;

import com.intellij.database.remote.dbimport.BatchRecords;
import com.intellij.database.remote.dbimport.ErrorRecord;
import com.intellij.util.ThrowableConsumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** The writing side of an import: takes the source's batches and writes their rows, giving back the rows it couldn't write. */
public interface ImportTarget {
  void beforeImportStart(@NotNull ImportInfo info) throws Exception;

  void afterImportEnd(@NotNull ImportInfo info) throws Exception;

  @NotNull List<ErrorRecord> importBatch(@NotNull ImportInfo info, @NotNull BatchRecords records) throws Exception;

  /** The rows written so far, or null when the target doesn't count them. */
  @Nullable Long getInsertedRows();

  /** How reading the source and writing this target go together. */
  @NotNull Combination combine(@NotNull ReaderTask.Source source);

  /** Runs an import's loop: reads the source's batches until it has none and hands each to the writer. */
  interface Combination {
    void run(@NotNull ReaderTask.Source source, @NotNull ThrowableConsumer<ReaderTask.Result, Exception> writer) throws Exception;
  }
}
