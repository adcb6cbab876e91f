/*
 * Resets the model controller back to the original element, then clears the saved recovery states
 * on both the model and its bootstrapper.
 */
package com.intellij.database.editor

import com.intellij.database.schemaEditor.model.DbModelResetHelper

suspend fun TableStructureEditorModel.revertModel() {
  DbModelResetHelper.resetAll(bootstrapper.modelController, bootstrapper.targetOwner.original!!)
  // Both copies are cleared because the bootstrapper's copy is what gets reapplied when the target
  // model is ready.
  recoveryState = TableStructureFileEditorState.EMPTY
  bootstrapper.recoveryState = TableStructureFileEditorState.EMPTY
}
