package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument getter reference for editing arrays as text, bound to DatabaseSettings.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x3x8x1(private val receiver: Any?) : () -> Boolean {
  override fun invoke(): Boolean {
    return (receiver as DatabaseSettings).isEditArrayAsText()
  }
}
