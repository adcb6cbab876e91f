package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Setter for setEnablePagingInInEditorResultsByDefault, arity 1; the repeated "InIn" must match
 * the real method name or reflective lookup breaks.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x2x1x2(receiver0: Any?) : FunctionReferenceImpl(1, receiver0, DatabaseSettings::class.java, "setEnablePagingInInEditorResultsByDefault", "setEnablePagingInInEditorResultsByDefault(Z)V", 0), (Boolean) -> Unit {
  override fun invoke(p1: Boolean) = ((receiver) as DatabaseSettings).setEnablePagingInInEditorResultsByDefault(p1)
}
