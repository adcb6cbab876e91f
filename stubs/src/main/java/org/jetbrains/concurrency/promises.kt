// Stand-in for the host platform: more promise helpers.
@file:JvmName("PromisesKt")
package org.jetbrains.concurrency

import java.util.concurrent.CompletableFuture

/** A promise of all the values, in order; rejected with the first error (ignoring errors when asked). */
fun <T> collectResults(promises: List<Promise<T>>, ignoreErrors: Boolean = false): Promise<List<T>> {
  val result = AsyncPromise<List<T>>()
  if (promises.isEmpty()) {
    result.setResult(emptyList())
    return result
  }
  val values = arrayOfNulls<Any?>(promises.size)
  val left = java.util.concurrent.atomic.AtomicInteger(promises.size)
  promises.forEachIndexed { i, p ->
    p.onSuccess { v ->
      values[i] = v
      if (left.decrementAndGet() == 0) {
        @Suppress("UNCHECKED_CAST")
        result.setResult(values.toList().filter { !ignoreErrors || it != null } as List<T>)
      }
    }
    p.onError { e ->
      if (ignoreErrors) {
        if (left.decrementAndGet() == 0) {
          @Suppress("UNCHECKED_CAST")
          result.setResult(values.toList().filterNotNull() as List<T>)
        }
      }
      else result.setError(e)
    }
  }
  return result
}

/** A promise that is cancelled. */
fun <T> cancelledPromise(): Promise<T> = AsyncPromise<T>().also { it.cancel() }

/** The promise as a future. */
fun <T> Promise<T>.asCompletableFuture(): CompletableFuture<T> {
  if (this is AsyncPromise<T>) return this.asCompletableFuture()
  val future = CompletableFuture<T>()
  onSuccess { future.complete(it) }
  onError { future.completeExceptionally(it) }
  return future
}

/** The deferred's value as a promise; its failure rejects the promise without being logged. */
fun <T> kotlinx.coroutines.Deferred<T>.toPromiseWithoutLogError(): Promise<T> {
  val promise = AsyncPromise<T>()
  invokeOnCompletion { error ->
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    if (error == null) promise.setResult(getCompleted()) else promise.setError(error)
  }
  return promise
}
