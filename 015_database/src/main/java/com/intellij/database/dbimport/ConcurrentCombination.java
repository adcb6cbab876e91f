package com.intellij.database.dbimport;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.ThrowableConsumer;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Reads the source on a pooled thread while the calling thread writes: the reader stays at most a few batches ahead.
 * A failure of the reader ends the import with it; a failure of the writer stops the reader.
 */
public final class ConcurrentCombination implements ImportTarget.Combination {
  public static final ConcurrentCombination INSTANCE = new ConcurrentCombination();

  private static final Object END = new Object();

  private ConcurrentCombination() {
  }

  @Override
  public void run(@NotNull ReaderTask.Source source, @NotNull ThrowableConsumer<ReaderTask.Result, Exception> writer) throws Exception {
    BlockingQueue<Object> queue = new ArrayBlockingQueue<>(4);
    Future<?> reader = ApplicationManager.getApplication().executeOnPooledThread(() -> {
      Object last = END;
      try {
        ReaderTask.Result result;
        while ((result = source.read()) != null) {
          queue.put(result);
        }
      }
      catch (InterruptedException e) {
        return;
      }
      catch (Throwable e) {
        last = e;
      }
      try {
        queue.put(last);
      }
      catch (InterruptedException ignored) {
      }
    });
    try {
      while (true) {
        Object o = queue.poll(100, TimeUnit.MILLISECONDS);
        if (o == null) continue;
        if (o == END) break;
        if (o instanceof Exception e) throw e;
        if (o instanceof Throwable t) throw new RuntimeException(t);
        writer.consume((ReaderTask.Result)o);
      }
    }
    finally {
      reader.cancel(true);
    }
  }
}
