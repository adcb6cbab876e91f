package com.intellij.clion.embedded.execution.debugtargets

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer

/**
 * Disposes the fresh disposable only when the block throws; on success the caller owns it and must
 * dispose it.
 */
@Deprecated("RunCatching is prohibited in CLion. Use the regular try-catch block instead.")
inline fun <T> runCatchingWithDisposable(block: (Disposable) -> T): Result<T> =
  Disposer.newDisposable().let { disposable ->
    runCatching { block(disposable) }.onFailure { Disposer.dispose(disposable) }
  }
