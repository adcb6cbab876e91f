package com.intellij.database.settings

import kotlin.Unit
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * One-argument setter reference, arity 1, writing immediate completion in grid cells to the bound
 * DatabaseSettings.
 */
internal class EnableImmediateCompletionInGridCellsSetter(private val receiver: Any?) : (Boolean) -> Unit {
  override fun invoke(p0: Boolean) {
    return (receiver as DatabaseSettings).setEnableImmediateCompletionInGridCells(p0)
  }
}
