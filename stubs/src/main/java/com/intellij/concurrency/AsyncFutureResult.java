// Stand-in for the host platform: a result given later (set by its producer), waited for with get().
package com.intellij.concurrency;

import java.util.concurrent.CompletableFuture;

public class AsyncFutureResult<V> extends CompletableFuture<V> {
}
