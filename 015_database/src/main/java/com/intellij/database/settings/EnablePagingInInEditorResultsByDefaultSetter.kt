package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Setter for setEnablePagingInInEditorResultsByDefault, arity 1; the repeated "InIn" must match
 * the real method name or reflective lookup breaks.
 */
internal class EnablePagingInInEditorResultsByDefaultSetter(private val receiver: Any?) : (Boolean) -> Unit {
  override fun invoke(p1: Boolean) = ((receiver) as DatabaseSettings).setEnablePagingInInEditorResultsByDefault(p1)
}
