package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Read-only getter for pagingDisplayMode, typed as the nested DataGridSettings.PagingDisplayMode;
 * the JVM descriptor escapes '$' for the nested class name.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x2x2x2(receiver0: Any?) : FunctionReferenceImpl(0, receiver0, DatabaseSettings::class.java, "getPagingDisplayMode", "getPagingDisplayMode()Lcom/intellij/database/settings/DataGridSettings\$PagingDisplayMode;", 0), () -> DataGridSettings.PagingDisplayMode {
  override fun invoke() = ((receiver) as DatabaseSettings).pagingDisplayMode
}
