package com.intellij.database.editor

/**
 * Handler of the revert action.
 */
private class TableStructureFileEditorRevertHandler(private val receiver: TableStructureEditorModel) : () -> Unit {
  /**
   * Delegates the revert entirely to the model, which owns the structure state.
   */
  override operator fun invoke() {
    receiver.onRevert()
  }
}
