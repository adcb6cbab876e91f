package com.intellij.database.util;

import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** A computation that completes later, run under a frame: a named piece of work with its progress indicator. */
public class AsyncTask<T> {
  private static final ThreadLocal<Frame> CURRENT = new ThreadLocal<>();

  private final CompletableFuture<T> myFuture;
  private final Frame myFrame;

  private AsyncTask(@NotNull CompletableFuture<T> future, @NotNull Frame frame) {
    myFuture = future;
    myFrame = frame;
  }

  public static <T> @NotNull AsyncTask<T> completed(@Nullable T value) {
    return new AsyncTask<>(CompletableFuture.completedFuture(value), Frame.create(""));
  }

  public static <T> @NotNull AsyncTask<T> failed(@NotNull Throwable t) {
    return new AsyncTask<>(CompletableFuture.failedFuture(t), Frame.create(""));
  }

  public static @NotNull Frame frame(@NotNull String title) {
    return Frame.create(title);
  }

  /** The frame of the task running on this thread, or a frame of no name with its own indicator. */
  public static @NotNull Frame currentFrame() {
    Frame f = CURRENT.get();
    return f != null ? f : Frame.create("");
  }

  public static @NotNull Frame withIndicator(@NotNull Frame frame, @NotNull ProgressIndicator indicator) {
    return new Frame(frame.myTitle, indicator, frame.myModality);
  }

  /** The frame shown as a background progress of the project. */
  public static @NotNull Frame withBgIndicator(@NotNull Frame frame, @Nullable Project project, @Nullable String cancelText, boolean cancellable) {
    return withIndicator(frame, AsyncUtil.createBackgroundIndicator(project, frame.myTitle, cancellable));
  }

  /** The frame as it is when it has an indicator already, else shown as a background progress. */
  public static @NotNull Frame withBgIndicatorIfNeeded(@NotNull Frame frame, @Nullable Project project, @Nullable String cancelText) {
    return frame.myIndicator != null ? frame : withBgIndicator(frame, project, cancelText, true);
  }

  /** The frame whose continuations run in the modality of the caller. */
  public static @NotNull Frame captureModality(@NotNull Frame frame) {
    return new Frame(frame.myTitle, frame.myIndicator, AsyncTaskUtils.getCurrentModality());
  }

  /** Runs the function with the indicator of the current frame (an empty one when there is none). */
  public static <T> @NotNull AsyncTask<T> withAdaptedIndicator(@NotNull Function<? super ProgressIndicator, ? extends AsyncTask<T>> function) {
    return function.apply(currentFrame().getIndicator());
  }

  public @NotNull Frame getFrame() {
    return myFrame;
  }

  public @NotNull CompletableFuture<T> asCompletableFuture() {
    return myFuture;
  }

  public boolean isDone() {
    return myFuture.isDone();
  }

  public void cancel() {
    myFrame.getIndicator().cancel();
    myFuture.cancel(true);
  }

  /** Waits for the result; failures are thrown as they are. */
  public T get() throws ExecutionException, InterruptedException {
    return myFuture.get();
  }

  public T join() {
    return myFuture.join();
  }

  private static Executor orDirect(@Nullable Executor executor) {
    return executor != null ? executor : Runnable::run;
  }

  public @NotNull <R> AsyncTask<R> apply(@Nullable Executor executor, @NotNull Function<? super T, ? extends R> function) {
    return new AsyncTask<>(myFuture.thenApplyAsync(r -> myFrame.run(() -> function.apply(r)), orDirect(executor)), myFrame);
  }

  /** Continues with the task the function starts on the result. */
  public @NotNull <R> AsyncTask<R> applyAsync(@Nullable Executor executor, @NotNull Function<? super T, ? extends AsyncTask<R>> function) {
    return new AsyncTask<>(myFuture.thenComposeAsync(r -> myFrame.run(() -> function.apply(r)).asCompletableFuture(), orDirect(executor)), myFrame);
  }

  public @NotNull AsyncTask<T> whenComplete(@Nullable Executor executor, @NotNull BiConsumer<? super T, ? super Throwable> action) {
    return new AsyncTask<>(myFuture.whenCompleteAsync((r, t) -> action.accept(r, unwrap(t)), orDirect(executor)), myFrame);
  }

  public @NotNull AsyncTask<T> whenComplete(@Nullable Executor executor, @NotNull Runnable action) {
    return whenComplete(executor, (r, t) -> action.run());
  }

  private static Throwable unwrap(Throwable t) {
    return t instanceof CompletionException && t.getCause() != null ? t.getCause() : t;
  }

  /** A named piece of work with its progress indicator and the modality its continuations run in. */
  public static final class Frame {
    private final String myTitle;
    private final @Nullable ProgressIndicator myIndicator;
    private final @Nullable ModalityState myModality;

    private Frame(@NotNull String title, @Nullable ProgressIndicator indicator, @Nullable ModalityState modality) {
      myTitle = title;
      myIndicator = indicator;
      myModality = modality;
    }

    public static @NotNull Frame create(@NotNull String title) {
      return new Frame(title, null, null);
    }

    public @NotNull String getTitle() {
      return myTitle;
    }

    public @NotNull String getName() {
      return myTitle;
    }

    /** The coroutine context element that makes this frame the current one of the threads the coroutine runs on. */
    public @NotNull kotlin.coroutines.CoroutineContext getElement() {
      return new AsyncTaskFrameElement(this);
    }

    static @Nullable Frame swapCurrent(@Nullable Frame frame) {
      Frame old = CURRENT.get();
      CURRENT.set(frame);
      return old;
    }

    public @NotNull ProgressIndicator getIndicator() {
      return myIndicator != null ? myIndicator : new EmptyProgressIndicator();
    }

    <R> R run(@NotNull Supplier<R> s) {
      Frame old = CURRENT.get();
      CURRENT.set(this);
      try {
        if (myIndicator != null) myIndicator.checkCanceled();
        return s.get();
      }
      finally {
        CURRENT.set(old);
      }
    }

    /** Computes the value on the executor (the pool when null) under this frame. */
    public @NotNull <R> AsyncTask<R> compute(@Nullable Executor executor, @NotNull Supplier<? extends R> supplier) {
      Executor e = executor != null ? executor : AsyncUtil.getPoolExecutor();
      return new AsyncTask<>(CompletableFuture.supplyAsync(() -> run(supplier::get), e), this);
    }

    public @NotNull <R> AsyncTask<R> computeAsync(@Nullable Executor executor, @NotNull Supplier<? extends AsyncTask<R>> supplier) {
      Executor e = executor != null ? executor : AsyncUtil.getPoolExecutor();
      return new AsyncTask<>(CompletableFuture.supplyAsync(() -> run(supplier::get), e).thenCompose(t -> t.asCompletableFuture()), this);
    }

    public @NotNull <R> AsyncTask<R> computeAsync(@NotNull Supplier<? extends AsyncTask<R>> supplier) {
      return computeAsync(null, supplier);
    }

    /** Computes the value on this thread under this frame. */
    public <R> R sync(@NotNull Supplier<? extends R> supplier) {
      return run(supplier::get);
    }

    public @NotNull <R> AsyncTask<R> wrap(@NotNull CompletableFuture<R> future) {
      return new AsyncTask<>(future, this);
    }

    @Override
    public String toString() {
      return myTitle;
    }
  }
}
