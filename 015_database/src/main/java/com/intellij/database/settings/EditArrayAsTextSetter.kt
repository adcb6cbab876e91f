package com.intellij.database.settings

import kotlin.Unit
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * One-argument setter reference, arity 1, writing the edit-array-as-text flag to the bound
 * DatabaseSettings.
 */
internal class EditArrayAsTextSetter(private val receiver: Any?) : (Boolean) -> Unit {
  override fun invoke(p0: Boolean) {
    return (receiver as DatabaseSettings).setEditArrayAsText(p0)
  }
}
