package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument getter reference for editing arrays as text, bound to DatabaseSettings.
 */
internal class EditArrayAsTextGetter(private val receiver: Any?) : () -> Boolean {
  override fun invoke(): Boolean {
    return (receiver as DatabaseSettings).isEditArrayAsText()
  }
}
