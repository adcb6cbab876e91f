// Stand-in for the host platform.
package com.intellij.util.concurrency;

import java.util.concurrent.CompletableFuture;

/** A future whose value (or failure) is set by whoever computes it. */
public class FutureResult<T> extends CompletableFuture<T> {
  public void set(T result) {
    complete(result);
  }

  public void setException(Throwable e) {
    completeExceptionally(e);
  }
}
