package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument getter reference for adding to sort via Alt-click, bound to a DatabaseSettings
 * receiver.
 */
internal class AddToSortViaAltClickGetter(private val receiver: Any?) : () -> Boolean {
  override fun invoke(): Boolean {
    return (receiver as DatabaseSettings).isAddToSortViaAltClick()
  }
}
