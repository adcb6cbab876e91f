package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument getter reference for showing geo values as binary, bound to DatabaseSettings.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x3x7x1(receiver0: Any?) : FunctionReferenceImpl(0, receiver0, DatabaseSettings::class.java, "isShowGeoAsBinary", "isShowGeoAsBinary()Z", 0), () -> Boolean {
  override fun invoke(): Boolean {
    return (receiver as DatabaseSettings).isShowGeoAsBinary()
  }
}
