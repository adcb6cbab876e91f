// Stand-in for the host platform.
@file:JvmName("LoggerKt")
package com.intellij.openapi.diagnostic

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

/** Throws the exception again when it ends a coroutine (cancellation), so that it is not swallowed. */
fun rethrowControlFlowException(e: Throwable?) {
  if (e is kotlinx.coroutines.CancellationException) throw e
}

@Suppress("NOTHING_TO_INLINE")
inline fun Any.thisLogger(): Logger = Logger.getInstance(this::class.java)

/** The value, or null after logging the failure. */
fun <T> Result<T>.getOrLogException(logger: Logger): T? = onFailure { logger.error(it) }.getOrNull()

/** Runs the block; what it throws (but a cancellation) is logged and null returned. */
inline fun <T> Logger.runAndLogException(block: () -> T): T? =
  try {
    block()
  }
  catch (e: Throwable) {
    rethrowControlFlowException(e)
    error(e)
    null
  }
