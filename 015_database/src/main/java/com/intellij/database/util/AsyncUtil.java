package com.intellij.database.util;

import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.database.dataSource.DatabaseConnectionManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.DasDataSource;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.util.ProgressWindow;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** Executors of the pool and of the event thread, and the handling of failures of asynchronous work. */
public final class AsyncUtil {
  private static final Executor EDT = r -> ApplicationManager.getApplication().invokeLater(r);
  private static final Executor POOL = r -> ApplicationManager.getApplication().executeOnPooledThread(r);
  private static final Key<Boolean> ASYNC_FRIENDLY = Key.create("ASYNC_FRIENDLY");

  private AsyncUtil() {
  }

  public static @NotNull Executor getEdtExecutor() {
    return EDT;
  }

  public static @NotNull Executor getPoolExecutor() {
    return POOL;
  }

  /**
   * The stage that follows the given one with the stage the function makes of its value, run on the executor; a function that
   * gives null (nothing more to do) completes it with null.
   */
  public static <T, U> @NotNull java.util.concurrent.CompletionStage<U> thenComposeAsync(@NotNull java.util.concurrent.CompletionStage<T> stage,
                                                                                       @NotNull java.util.function.Function<? super T, ? extends java.util.concurrent.CompletionStage<U>> fn,
                                                                                       @NotNull Executor executor) {
    return stage.thenComposeAsync(value -> {
      java.util.concurrent.CompletionStage<U> next = fn.apply(value);
      return next != null ? next : java.util.concurrent.CompletableFuture.completedFuture(null);
    }, executor);
  }

  /** The cause of a failure of asynchronous work, without the wrappers the futures add. */
  public static @NotNull Throwable unwrap(@NotNull Throwable t) {
    Throwable r = t;
    while ((r instanceof CompletionException || r instanceof ExecutionException) && r.getCause() != null) r = r.getCause();
    return r;
  }

  /** Whether the failure is a cancellation (of the user or of the work). */
  public static boolean isCancellation(@Nullable Throwable t) {
    if (t == null) return false;
    Throwable r = unwrap(t);
    return r instanceof CancellationException || r instanceof ProcessCanceledException || r instanceof InterruptedException;
  }

  /** Adds the failure to the handler unless it is a cancellation. */
  public static void addUnhandledError(@NotNull ErrorHandler handler, @Nullable Throwable t, @Nullable DasDataSource dataSource,
                                       @Nullable Project project) {
    if (t == null || isCancellation(t)) return;
    Throwable r = unwrap(t);
    String message = dataSource == null ? r.getMessage() : dataSource.getName() + ": " + r.getMessage();
    // the error of a data source as its DBMS tells it, with the fixes it knows
    ErrorInfo info = dataSource instanceof LocalDataSource ds ? DatabaseConnectionManager.getSpecialErrorInfo(r, ds, project) : ErrorInfo.create(r);
    handler.add(message == null ? info : ErrorInfo.create(message + "\n" + info.getMessage(), r, info.getFixes()));
  }

  /** Marks the indicator as one that asynchronous continuations may share. */
  public static <T extends ProgressIndicator> T markAsyncFriendly(T indicator, boolean friendly) {
    if (indicator instanceof UserDataHolder holder) holder.putUserData(ASYNC_FRIENDLY, friendly);
    return indicator;
  }

  public static @NotNull ProgressIndicator createBackgroundIndicator(@Nullable Project project, @NotNull String title, boolean cancellable) {
    ProgressWindow window = new ProgressWindow(cancellable, project);
    window.setTitle(title);
    return window;
  }

  /** Runs the computation with the indicator as the current one. */
  public static <T> T underProgress(@NotNull Supplier<T> compute, @NotNull ProgressIndicator indicator) {
    return AsyncTask.withIndicator(AsyncTask.currentFrame(), indicator).sync(compute);
  }

  /** Starts the supplier's work through the executor; done when the promise the work gives is done. */
  public static <T> @NotNull org.jetbrains.concurrency.Promise<T> runAsync(@NotNull Supplier<? extends org.jetbrains.concurrency.Promise<T>> supplier,
                                                                          @NotNull Consumer<Runnable> executor) {
    org.jetbrains.concurrency.AsyncPromise<T> res = new org.jetbrains.concurrency.AsyncPromise<>();
    executor.accept(() -> {
      try {
        supplier.get().processed(res);
      }
      catch (Throwable t) {
        res.setError(t);
      }
    });
    return res;
  }
}
