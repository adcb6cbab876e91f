package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument getter reference for ascending table ordering, bound to a DatabaseSettings
 * receiver.
 */
internal class TableOrderingAscGetter(private val receiver: Any?) : () -> Boolean {
  override fun invoke(): Boolean {
    return (receiver as DatabaseSettings).isTableOrderingAsc()
  }
}
