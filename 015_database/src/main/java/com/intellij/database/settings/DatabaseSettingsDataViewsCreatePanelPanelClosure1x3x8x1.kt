package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument getter reference for editing arrays as text, bound to DatabaseSettings.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x3x8x1(receiver0: Any?) : FunctionReferenceImpl(0, receiver0, DatabaseSettings::class.java, "isEditArrayAsText", "isEditArrayAsText()Z", 0), () -> Boolean {
  override fun invoke(): Boolean {
    return (receiver as DatabaseSettings).isEditArrayAsText()
  }
}
