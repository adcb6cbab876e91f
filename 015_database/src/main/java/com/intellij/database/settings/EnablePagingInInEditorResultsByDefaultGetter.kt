package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Getter for isEnablePagingInInEditorResultsByDefault; the "InIn" doubling is in the accessor name
 * itself and must stay to match the descriptor.
 */
internal class EnablePagingInInEditorResultsByDefaultGetter(private val receiver: Any?) : () -> Boolean {
  override fun invoke() = ((receiver) as DatabaseSettings).isEnablePagingInInEditorResultsByDefault
}
