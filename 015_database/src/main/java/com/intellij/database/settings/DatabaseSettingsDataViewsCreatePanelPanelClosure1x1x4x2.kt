package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Setter reference for bytesLimitPerValue, arity 1; passes the Int through unchanged without
 * clamping or checks.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x1x4x2(receiver0: Any?) : FunctionReferenceImpl(1, receiver0, DatabaseSettings::class.java, "setBytesLimitPerValue", "setBytesLimitPerValue(I)V", 0), (Int) -> Unit {
  override fun invoke(p1: Int) = ((receiver) as DatabaseSettings).setBytesLimitPerValue(p1)
}
