package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument bound function reference reading the auto-transpose mode from the DatabaseSettings
 * receiver given at construction.
 */
internal class AutoTransposeModeGetter(private val receiver: Any?) : () -> DataGridSettings.AutoTransposeMode {
  override fun invoke(): DataGridSettings.AutoTransposeMode {
    return (receiver as DatabaseSettings).getAutoTransposeMode()
  }
}
