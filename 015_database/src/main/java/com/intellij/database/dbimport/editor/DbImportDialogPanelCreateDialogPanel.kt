/*
 * Puts a built dialog model into its UI and ties the UI's lifetime to the disposable. It resets
 * the UI before the bootstrapper's initUi, then wraps it in the panel.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.schemaEditor.DbEditorDialogModel
import com.intellij.database.schemaEditor.DbEditorDialogUi
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer

internal suspend fun createDialogPanel(
  dialogModel: DbEditorDialogModel,
  disposable: Disposable,
  bootstrapper: DbImportDialogPanel.ImportDialogBootstrapper,
): DbImportDialogPanel {
  val dialogUi = DbEditorDialogUi(dialogModel)
  Disposer.register(disposable, dialogUi)
  dialogUi.reset()
  bootstrapper.initUi(dialogUi)
  return DbImportDialogPanel(dialogUi)
}
