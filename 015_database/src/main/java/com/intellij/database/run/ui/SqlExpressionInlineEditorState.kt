/*
 * Snapshot of an inline cell editor's text and whether it is in expression mode.
 */
package com.intellij.database.run.ui

data class SqlExpressionInlineEditorState(
  val text: String?,
  val isExpressionMode: Boolean,
)
