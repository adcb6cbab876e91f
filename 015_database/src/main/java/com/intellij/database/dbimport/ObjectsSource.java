package com.intellij.database.dbimport;

import com.intellij.database.remote.dbimport.BatchRecords;
import com.intellij.util.Consumer;
import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** Rows held in memory (such as a grid's), read in batches; its size is counted in rows. */
public class ObjectsSource implements ReaderTask.Source {
  private static final int BATCH_SIZE = 1000;

  private final List<Object[]> myRows;
  private int myNext;

  public ObjectsSource(@NotNull List<Object[]> rows) {
    myRows = rows;
  }

  @Override
  public @Nullable ReaderTask.Result read() {
    if (myNext >= myRows.size()) return null;
    int end = Math.min(myRows.size(), myNext + BATCH_SIZE);
    List<Object[]> batch = myRows.subList(myNext, end);
    myNext = end;
    return new ReaderTask.ResultImpl(new BatchRecords(batch, new Int2LongOpenHashMap(), end), 0);
  }

  @Override
  public void calculateSize(@NotNull Consumer<Double> callback) {
    callback.consume((double)myRows.size());
  }

  @Override
  public void close() {
  }
}
