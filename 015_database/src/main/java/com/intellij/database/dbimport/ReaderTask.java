package com.intellij.database.dbimport;

import com.intellij.database.remote.dbimport.BatchRecords;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.util.concurrent.atomic.DoubleAdder;

/** The reading side of an import: a source reads its rows in batches until it has no more. */
public final class ReaderTask {
  private ReaderTask() {
  }

  /** Makes the source an import reads. */
  public interface SourceFactory {
    @NotNull Source createSource(@NotNull ImportInfo info) throws IOException;
  }

  /** Rows of one import, read batch after batch; closed when the import ends. */
  public interface Source extends AutoCloseable {
    /** The next batch, or null when all rows have been read. */
    @Nullable Result read() throws Exception;

    /** Hands the callback the size of the whole source in the unit of {@link BatchRecords#getSize()} (0: not known). */
    void calculateSize(@NotNull Consumer<Double> callback);

    /** Shows the import's progress on the indicator; the adder sums what has been read. */
    default @NotNull ImportIndicatorUpdater getIndicatorUpdater(@NotNull ProgressIndicator indicator, @NotNull DoubleAdder adder,
                                                                @NotNull ImportInfo info) {
      return new ImportIndicatorUpdater(indicator, adder, info);
    }

    @Override
    void close() throws Exception;
  }

  /** A batch the source read and the number of rows it skipped before it (such as a header). */
  public interface Result {
    @NotNull BatchRecords getRecords();

    long getSkipped();
  }

  public static class ResultImpl implements Result {
    private final BatchRecords myRecords;
    private final long mySkipped;

    public ResultImpl(@NotNull BatchRecords records, long skipped) {
      myRecords = records;
      mySkipped = skipped;
    }

    @Override
    public @NotNull BatchRecords getRecords() {
      return myRecords;
    }

    @Override
    public long getSkipped() {
      return mySkipped;
    }
  }
}
