package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument getter reference for immediate completion in grid cells, bound to a
 * DatabaseSettings receiver.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x3x6x1(receiver0: Any?) : FunctionReferenceImpl(0, receiver0, DatabaseSettings::class.java, "isEnableImmediateCompletionInGridCells", "isEnableImmediateCompletionInGridCells()Z", 0), () -> Boolean {
  override fun invoke(): Boolean {
    return (receiver as DatabaseSettings).isEnableImmediateCompletionInGridCells()
  }
}
