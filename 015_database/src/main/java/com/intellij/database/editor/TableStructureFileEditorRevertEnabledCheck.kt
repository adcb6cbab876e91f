package com.intellij.database.editor

/**
 * Enabled check of the revert action.
 */
private class TableStructureFileEditorRevertEnabledCheck(private val receiver: TableStructureFileEditor) : () -> Boolean {
  /**
   * Enables the revert action only while the editor reports unsaved modifications.
   */
  override operator fun invoke(): Boolean {
    return receiver.isModified()
  }
}
