package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument bound function reference reading the auto-transpose mode from the DatabaseSettings
 * receiver given at construction.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x3x3x2(receiver0: Any?) : FunctionReferenceImpl(0, receiver0, DatabaseSettings::class.java, "getAutoTransposeMode", "getAutoTransposeMode()Lcom/intellij/database/settings/DataGridSettings\$AutoTransposeMode;", 0), () -> DataGridSettings.AutoTransposeMode {
  override fun invoke(): DataGridSettings.AutoTransposeMode {
    return (receiver as DatabaseSettings).getAutoTransposeMode()
  }
}
