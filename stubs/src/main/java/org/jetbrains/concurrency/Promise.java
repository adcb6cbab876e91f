// Stand-in for the host platform.
package org.jetbrains.concurrency;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

/** A result that arrives later: succeeded with a value, or rejected with an error. */
public interface Promise<T> {
  enum State { PENDING, SUCCEEDED, REJECTED }

  State getState();

  default boolean isSucceeded() {
    return getState() == State.SUCCEEDED;
  }

  Promise<T> onSuccess(Consumer<? super T> handler);

  Promise<T> onError(Consumer<? super Throwable> handler);

  /** Runs the handler with the value on success, or with null on rejection. */
  Promise<T> onProcessed(Consumer<? super T> handler);

  <R> Promise<R> then(Function<? super T, ? extends R> mapper);

  /** Waits at most the given time for the value; a rejection is thrown as a RuntimeException. */
  T blockingGet(int timeout, TimeUnit unit) throws TimeoutException;

  /** The promise of the promise the mapper makes from the value. */
  default <R> Promise<R> thenAsync(Function<? super T, ? extends Promise<R>> mapper) {
    AsyncPromise<R> result = new AsyncPromise<>();
    onSuccess(value -> {
      Promise<R> next;
      try {
        next = mapper.apply(value);
      }
      catch (Throwable t) {
        result.setError(t);
        return;
      }
      next.onSuccess(result::setResult).onError(result::setError);
    });
    onError(result::setError);
    return result;
  }

  default Promise<T> processed(AsyncPromise<? super T> child) {
    onSuccess(child::setResult).onError(child::setError);
    return this;
  }

  default boolean isPending() {
    return getState() == State.PENDING;
  }
}
