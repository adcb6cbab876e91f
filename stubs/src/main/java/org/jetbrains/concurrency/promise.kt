// Stand-in for the host platform.
package org.jetbrains.concurrency

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** Suspends until the promise is settled; returns its value or throws its error. */
suspend fun <T> Promise<T>.await(): T = suspendCancellableCoroutine { continuation ->
  @Suppress("UNCHECKED_CAST")
  onSuccess { continuation.resume(it as T) }
  onError { continuation.resumeWithException(it) }
}

fun <T> resolvedPromise(result: T): Promise<T> = Promises.resolvedPromise(result)

/** A promise that is done, of no value. */
fun <T> resolvedPromise(): Promise<T> = Promises.resolvedPromise()
