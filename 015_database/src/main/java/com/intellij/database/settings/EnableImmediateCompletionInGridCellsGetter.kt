package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument getter reference for immediate completion in grid cells, bound to a
 * DatabaseSettings receiver.
 */
internal class EnableImmediateCompletionInGridCellsGetter(private val receiver: Any?) : () -> Boolean {
  override fun invoke(): Boolean {
    return (receiver as DatabaseSettings).isEnableImmediateCompletionInGridCells()
  }
}
