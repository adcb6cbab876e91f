package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument getter reference for showing geo values as binary, bound to DatabaseSettings.
 */
internal class ShowGeoAsBinaryGetter(private val receiver: Any?) : () -> Boolean {
  override fun invoke(): Boolean {
    return (receiver as DatabaseSettings).isShowGeoAsBinary()
  }
}
