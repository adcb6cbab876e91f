package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Read-only getter for pagingDisplayMode, typed as the nested DataGridSettings.PagingDisplayMode;
 * the JVM descriptor escapes '$' for the nested class name.
 */
internal class PagingDisplayModeGetter(private val receiver: Any?) : () -> DataGridSettings.PagingDisplayMode {
  override fun invoke() = ((receiver) as DatabaseSettings).pagingDisplayMode
}
