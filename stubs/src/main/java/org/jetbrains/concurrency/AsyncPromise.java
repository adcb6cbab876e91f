// Stand-in for the host platform.
package org.jetbrains.concurrency;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

/** A promise settled by whoever holds it (setResult / setError / cancel). */
public class AsyncPromise<T> implements Promise<T> {
  private final CompletableFuture<T> future;

  public AsyncPromise() {
    this(new CompletableFuture<>());
  }

  private AsyncPromise(CompletableFuture<T> future) {
    this.future = future;
  }

  /** Whether a rejection is one to log (the stand-in logs none). */
  protected boolean shouldLogErrors() {
    return true;
  }

  public boolean setResult(T result) {
    return future.complete(result);
  }

  public boolean setError(Throwable error) {
    return future.completeExceptionally(error);
  }

  public boolean setError(String message) {
    return setError(new RuntimeException(message));
  }

  public boolean cancel() {
    return future.cancel(false);
  }

  public boolean isDone() {
    return future.isDone();
  }

  public CompletableFuture<T> asCompletableFuture() {
    return future;
  }

  @Override
  public State getState() {
    if (!future.isDone()) return State.PENDING;
    return future.isCompletedExceptionally() ? State.REJECTED : State.SUCCEEDED;
  }

  @Override
  public Promise<T> onSuccess(Consumer<? super T> handler) {
    future.thenAccept(handler);
    return this;
  }

  @Override
  public Promise<T> onError(Consumer<? super Throwable> handler) {
    future.whenComplete((value, error) -> {
      if (error != null) handler.accept(error instanceof CompletionException && error.getCause() != null ? error.getCause() : error);
    });
    return this;
  }

  @Override
  public Promise<T> onProcessed(Consumer<? super T> handler) {
    future.whenComplete((value, error) -> handler.accept(error == null ? value : null));
    return this;
  }

  @Override
  public <R> Promise<R> then(Function<? super T, ? extends R> mapper) {
    return new AsyncPromise<R>(future.thenApply(mapper));
  }

  @Override
  public T blockingGet(int timeout, TimeUnit unit) throws TimeoutException {
    try {
      return future.get(timeout, unit);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new CancellationException("interrupted");
    }
    catch (ExecutionException e) {
      throw e.getCause() instanceof RuntimeException re ? re : new RuntimeException(e.getCause());
    }
  }
}
