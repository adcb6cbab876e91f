/*
 * Feeds rows that a DataLoader reads from a file into the import pipeline as batches. The first
 * read starts the loader on a pooled thread. The loader pushes each row into a bounded queue,
 * optionally skipping a header row and resizing each row to the expected length. The reader side
 * drains that queue into batches of up to the batch size. A shared sentinel marks the end of
 * loading, and a volatile state field records whether loading is running, finished or failed. New
 * tables take column types guessed from the content of the sample rows.
 */
package com.intellij.database.dbimport.scripted;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.Dbms;
import com.intellij.database.actions.ImportAction;
import com.intellij.database.actions.ImportEditorContext;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import com.intellij.database.dbimport.ImportIndicatorUpdater;
import com.intellij.database.dbimport.ImportInfo;
import com.intellij.database.dbimport.ImportUtil;
import com.intellij.database.dbimport.ImportUtilCore;
import com.intellij.database.dbimport.ReaderTask;
import com.intellij.database.extensions.DataConsumer;
import com.intellij.database.extractors.FormatterCreator;
import com.intellij.database.loaders.DataLoader;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModTable;
import com.intellij.database.remote.dbimport.BatchRecords;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.Version;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicatorProvider;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Consumer;
import com.intellij.util.ExceptionUtil;
import com.intellij.util.ObjectUtils;

import it.unimi.dsi.fastutil.ints.Int2LongMap;
import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.DoubleAdder;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScriptedSourceType implements ImportAction.SourceType {
  /**
   * Matched by identity (==) in collectRows to detect the end of loading, not by content.
   */
  private static final Object[] SENTINEL = ArrayUtil.EMPTY_OBJECT_ARRAY;

  private final DataLoader myLoader;
  private final VirtualFile myInputFile;
  private final BlockingQueue<Object[]> myRows;
  private final @Nullable Boolean myFirstRowIsHeader;
  private final int myBatchSize;
  /**
   * Null before loading starts, Boolean.TRUE while the loader runs, false after success, or the
   * Throwable it threw. It is volatile because the pooled loader thread writes it and the reading
   * thread reads it.
   */
  private volatile Object myState = null;

  public ScriptedSourceType(@NotNull DataLoader loader,
                            @NotNull VirtualFile inputFile,
                            @Nullable Boolean firstRowIsHeader, int batchSize) {
    myLoader = loader;
    myFirstRowIsHeader = firstRowIsHeader;
    myInputFile = inputFile;
    // Capacity equals the batch size, so the loader blocks once one batch of rows is waiting,
    // which bounds memory. ArrayBlockingQueue rejects a batch size below one.
    myRows = new ArrayBlockingQueue<>(batchSize);
    myBatchSize = batchSize;
  }

  public @NotNull DataLoader getLoader() {
    return myLoader;
  }

  public @NotNull VirtualFile getInputFile() {
    return myInputFile;
  }

  public @Nullable Boolean getFirstRowIsHeader() {
    return myFirstRowIsHeader;
  }

  @Override
  public @NotNull ReaderTask.Source createSource(@NotNull ImportInfo info) throws IOException {
    // The number of producers is the row length each loaded row is padded or truncated to.
    return createSource(info.getContext().getProject(), info.getProducers().size());
  }

  public @NotNull ReaderTask.Source createSource(@NotNull Project project, int rowLength) throws IOException {
    return new ReaderTask.Source() {
      private Future<?> myFuture;
      private double mySize = 0;

      @Override
      public @Nullable ReaderTask.Result read() throws Exception {
        // Loading starts lazily on the first read; after that myState is non-null, so later reads
        // only drain the queue.
        if (myState == null) {
          runScript();
        }

        ProgressManager.checkCanceled();

        List<Object[]> rows = collectRows();

        // An empty batch means the loader has ended, and null tells the reader there is nothing
        // more.
        if (rows.isEmpty()) {
          return null;
        }

        // No line positions are tracked, so this map stays empty. mySize counts rows delivered so
        // far: batches of 100 and then 40 give 140.
        Int2LongMap lines = new Int2LongOpenHashMap();
        mySize += rows.size();
        return new ReaderTask.ResultImpl(
          new BatchRecords(rows, lines, mySize), 0);
      }

      private @NotNull List<Object[]> collectRows() throws InterruptedException {
        List<Object[]> rows = new ArrayList<>(myBatchSize);

        while (true) {
          Object[] row = myRows.take();

          // The loader puts the sentinel only after writing false or the error into myState, so
          // taking it here means loading has ended.
          if (row == SENTINEL && myState != Boolean.TRUE) {
            // Requeuing keeps the end marker visible, so the next read, or any other taker,
            // returns instead of blocking forever on an empty queue.
            myRows.put(SENTINEL); // to notify other threads
            // An error is thrown only when no rows are pending. Rows loaded before a failure are
            // returned first, and the following read rethrows it.
            if (rows.isEmpty() && myState instanceof Throwable) {
              ExceptionUtil.rethrow((Throwable) myState);
            }

            return rows;
          }

          rows.add(row);
          // With a batch size of 500, this returns after 500 rows even while loading continues.
          if (rows.size() >= myBatchSize) {
            return rows;
          }
        }
      }

      private void runScript() {
        // Set before the task is submitted, so a later read does not start a second loader.
        myState = Boolean.TRUE;
        // Passing the caller's indicator to runProcess makes cancelling the import throw from
        // checkCanceled inside consume on the loader thread.
        ProgressIndicator indicator = ProgressIndicatorProvider.getGlobalProgressIndicator();
        myFuture = ApplicationManager.getApplication().executeOnPooledThread(
          () -> ProgressManager.getInstance().runProcess(() -> {
            try {
              myLoader.loadFromFile(
                project, myInputFile,
                new DataConsumer() {
                  boolean first = true;

                  @Override
                  public void consumeColumns(String[] names, Class<?>[] types) {

                  }

                  @Override
                  public void consume(Object @NotNull ... row) {
                    try {
                      ProgressManager.checkCanceled();
                      // Only the very first row is ever skipped, and only when the header flag is
                      // TRUE; null or false keeps it.
                      if (skipRow()) return;
                      // A row length of -1 disables resizing. With a row length of 3, a row of 5
                      // values keeps its first three, and a row of 2 gets a trailing null.
                      if (rowLength != -1 && rowLength != row.length) {
                        Object[] newRow = new Object[rowLength];
                        System.arraycopy(row, 0, newRow, 0, Math.min(newRow.length, row.length));
                        row = newRow;
                      }
                      // Blocks while the queue is full, pausing the loader until the reader takes
                      // rows.
                      myRows.put(row);
                    }
                    catch (InterruptedException e) {
                      // An interrupt, such as from close cancelling the future, becomes a
                      // cancellation. That ends loading and is caught below as the failure state.
                      throw new ProcessCanceledException(e);
                    }
                  }

                  @Override
                  public void consumeMessage(String message) {

                  }

                  private boolean skipRow() {
                    if (!first) return false;
                    first = false;
                    return Boolean.TRUE.equals(myFirstRowIsHeader);
                  }
                });

              myState = false;
            }
            catch (Throwable e) {
              // Any failure, cancellation included, is kept so the reader rethrows it after the
              // pending rows are drained.
              myState = e;
            }

            // put, not add: it waits for space if the queue is full, whereas add throws instead of
            // waiting.
            try {
              myRows.put(SENTINEL);
            }
            catch (InterruptedException e) {
              // Restores the interrupt flag so the pooled thread still sees the interruption.
              Thread.currentThread().interrupt();
            }
          }, indicator));
      }

      @Override
      public void calculateSize(@NotNull Consumer<Double> callback) {
        // The total amount is not known in advance, so zero is reported.
        callback.consume(0d);
      }

      @Override
      public @NotNull ImportIndicatorUpdater getIndicatorUpdater(@NotNull ProgressIndicator indicator,
                                                                 @NotNull DoubleAdder adder,
                                                                 @NotNull ImportInfo info) {
        return new ImportIndicatorUpdater(indicator, adder, info) {
          @Override
          public @Nullable String calculateSpeed(long timeSpent) {
            // A speed that rounds to zero yields null, so no speed text is shown.
            long size = Math.round(myCurrentSize / timeSpent);
            return size == 0 ? null : String.format("%s/s", StringUtil.formatFileSize(size));
          }
        };
      }

      @Override
      public void close() throws Exception {
        // Interrupting the loader thread unblocks a put waiting in consume, which then ends
        // loading as cancelled.
        myFuture.cancel(true);
      }
    };
  }

  @Override
  public @Nls @NotNull String getProducerName() {
    return myInputFile.getName();
  }

  @Override
  public @NotNull BasicModTable createNewTable(@NotNull ImportEditorContext context,
                                               @NotNull BasicModModel model,
                                               @NotNull List<? extends ColumnDescriptor> descriptors,
                                               @Nullable List<? extends GridRow> rows,
                                               @Nullable List<? extends ColumnDescriptor> visibleProducers,
                                               @NotNull String tableName) {
    // Visible producers, when given, replace the full descriptor list as the source of columns.
    List<? extends ColumnDescriptor> producers = ObjectUtils.chooseNotNull(visibleProducers, descriptors);
    BasicModTable table = ImportUtil.instantiateTable(context, model);
    Objects.requireNonNull(table).setName(tableName);
    Version version = DbImplUtilCore.getDatabaseVersion(context.getDataSource());
    Dbms dbms = context.getDbms();
    // Each column's type is guessed from that column's values in the given rows, for the target
    // DBMS and its version.
    ImportUtil.fillTableColumns(table, producers, index -> ImportUtilCore.getPreferredTypeBasedOnContent(producers.get(index), rows, dbms, version));
    return table;
  }

  @Override
  public @Nullable FormatterCreator getFormatterCreator() {
    return null;
  }

  @Override
  public @Nullable DasDataSource getProducerSystem() {
    return null;
  }

  @Override
  public @NlsContexts.DialogTitle @NotNull @Nls String getDialogTitle() {
    return DatabaseBundle.message("db.import.scripted");
  }

  @Override
  public @NotNull Dbms getDbms() {
    // The source is a file rather than a database, so it reports no source DBMS.
    return Dbms.UNKNOWN;
  }
}
