package com.intellij.database.settings

import kotlin.Unit
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * One-argument setter reference, arity 1, writing the ascending table ordering flag to the bound
 * DatabaseSettings.
 */
internal class TableOrderingAscSetter(private val receiver: Any?) : (Boolean) -> Unit {
  override fun invoke(p0: Boolean) {
    return (receiver as DatabaseSettings).setTableOrderingAsc(p0)
  }
}
