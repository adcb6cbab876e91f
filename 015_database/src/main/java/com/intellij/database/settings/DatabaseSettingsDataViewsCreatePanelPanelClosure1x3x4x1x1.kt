package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument getter reference; the arity 0 passed to FunctionReferenceImpl must match this
 * invoke signature.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x3x4x1x1(private val receiver: Any?) : () -> Boolean {
  override fun invoke(): Boolean {
    return (receiver as DatabaseSettings).isDetectTextInBinaryColumns()
  }
}
