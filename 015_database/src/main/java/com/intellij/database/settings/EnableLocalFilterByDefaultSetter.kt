package com.intellij.database.settings

import kotlin.Unit
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * One-argument setter reference, arity 1, that writes the local filter default to the bound
 * DatabaseSettings.
 */
internal class EnableLocalFilterByDefaultSetter(private val receiver: Any?) : (Boolean) -> Unit {
  override fun invoke(p0: Boolean) {
    return (receiver as DatabaseSettings).setEnableLocalFilterByDefault(p0)
  }
}
