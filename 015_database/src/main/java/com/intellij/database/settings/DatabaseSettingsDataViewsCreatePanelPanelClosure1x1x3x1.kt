package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Getter reference for filtersHistorySize; the "I" descriptor marks a primitive int, so a nullable
 * value is never returned.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x1x3x1(receiver0: Any?) : FunctionReferenceImpl(0, receiver0, DatabaseSettings::class.java, "getFiltersHistorySize", "getFiltersHistorySize()I", 0), () -> Int {
  override fun invoke() = ((receiver) as DatabaseSettings).filtersHistorySize
}
