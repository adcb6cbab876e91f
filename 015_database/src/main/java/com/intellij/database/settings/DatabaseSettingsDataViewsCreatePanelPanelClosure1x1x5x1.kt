package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Getter reference for previewRows; the receiver is cast on each invoke, with ClassCastException
 * on a wrong type.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x1x5x1(receiver0: Any?) : FunctionReferenceImpl(0, receiver0, DatabaseSettings::class.java, "getPreviewRows", "getPreviewRows()I", 0), () -> Int {
  override fun invoke() = ((receiver) as DatabaseSettings).previewRows
}
