package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument getter reference for UUID detection in binary columns, bound to a DatabaseSettings
 * receiver.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x3x4x1x3(private val receiver: Any?) : () -> Boolean {
  override fun invoke(): Boolean {
    return (receiver as DatabaseSettings).isDetectUUIDInBinaryColumns()
  }
}
