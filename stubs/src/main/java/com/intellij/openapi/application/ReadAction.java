// Stand-in for the host platform.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.ThrowableComputable;

import java.util.concurrent.Callable;

/** Runs code under the application's read lock. */
public final class ReadAction {
  private ReadAction() {}

  public static <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
    compute(() -> {
      action.run();
      return null;
    });
  }

  @SuppressWarnings("unchecked")
  public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
    Throwable[] error = {null};
    T result = ApplicationManager.getApplication().runReadAction((Computable<T>)() -> {
      try {
        return action.compute();
      }
      catch (Throwable t) {
        error[0] = t;
        return null;
      }
    });
    if (error[0] != null) throw (E)error[0];
    return result;
  }

  public static <T, E extends Throwable> T computeBlocking(ThrowableComputable<T, E> action) throws E {
    return compute(action);
  }

  public static <T> NonBlockingReadAction<T> nonBlocking(Callable<? extends T> task) {
    return new NonBlockingReadAction<>(task, null);
  }

  public static NonBlockingReadAction<Void> nonBlocking(Runnable task) {
    return new NonBlockingReadAction<>(() -> {
      task.run();
      return null;
    }, null);
  }

  /** A code block that may throw. */
  @FunctionalInterface
  public interface ThrowableRunnable<E extends Throwable> {
    void run() throws E;
  }

  /** A read action run on demand: synchronously, or on a pooled thread (submit); it is not run once expired. */
  public static final class NonBlockingReadAction<T> {
    private final Callable<? extends T> myTask;
    private final Disposable myExpire;
    private final java.util.function.Consumer<? super T> myFinish;

    NonBlockingReadAction(Callable<? extends T> task, Disposable expire) {
      this(task, expire, null);
    }

    private NonBlockingReadAction(Callable<? extends T> task, Disposable expire, java.util.function.Consumer<? super T> finish) {
      myTask = task;
      myExpire = expire;
      myFinish = finish;
    }

    public NonBlockingReadAction<T> expireWith(Disposable parent) {
      return new NonBlockingReadAction<>(myTask, parent, myFinish);
    }

    /** What is done with the result on the event thread once it is computed (not when expired by then). */
    public NonBlockingReadAction<T> finishOnUiThread(ModalityState modality, java.util.function.Consumer<? super T> finish) {
      return new NonBlockingReadAction<>(myTask, myExpire, finish);
    }

    public T executeSynchronously() {
      if (myExpire != null && Disposer.isDisposed(myExpire)) throw new com.intellij.openapi.progress.ProcessCanceledException();
      return compute(() -> {
        try {
          return myTask.call();
        }
        catch (RuntimeException | Error e) {
          throw e;
        }
        catch (Exception e) {
          throw new RuntimeException(e);
        }
      });
    }

    public java.util.concurrent.CompletableFuture<T> submit(java.util.concurrent.Executor executor) {
      java.util.concurrent.CompletableFuture<T> future = java.util.concurrent.CompletableFuture.supplyAsync(this::executeSynchronously, executor);
      if (myFinish == null) return future;
      return future.thenApply(result -> {
        ApplicationManager.getApplication().invokeLater(() -> {
          if (myExpire == null || !Disposer.isDisposed(myExpire)) myFinish.accept(result);
        });
        return result;
      });
    }
  }
}
