package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Setter reference for previewRows; the value is written directly, so zero or negative counts are
 * not rejected here.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x1x5x2(receiver0: Any?) : FunctionReferenceImpl(1, receiver0, DatabaseSettings::class.java, "setPreviewRows", "setPreviewRows(I)V", 0), (Int) -> Unit {
  override fun invoke(p1: Int) = ((receiver) as DatabaseSettings).setPreviewRows(p1)
}
