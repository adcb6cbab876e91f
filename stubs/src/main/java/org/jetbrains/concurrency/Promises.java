// Stand-in for the host platform.
package org.jetbrains.concurrency;

/** Promises that are settled already. */
public final class Promises {
  private Promises() {}

  public static <T> Promise<T> resolvedPromise(T result) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    promise.setResult(result);
    return promise;
  }

  public static <T> Promise<T> resolvedPromise() {
    return resolvedPromise(null);
  }

  public static <T> Promise<T> rejectedPromise(Throwable error) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    promise.setError(error);
    return promise;
  }

  /** A promise rejected without a cause (the user cancelled, say). */
  public static <T> Promise<T> rejectedPromise() {
    return rejectedPromise(new java.util.concurrent.CancellationException());
  }

  /** A promise whose work was cancelled. */
  public static <T> Promise<T> cancelledPromise() {
    return rejectedPromise();
  }

  public static <T> Promise<T> rejectedPromise(String message) {
    return rejectedPromise(new RuntimeException(message));
  }
}
