/*
 * Builds the import dialog panel in stages. It waits for the data loaders, checks the modality of
 * the calling context and lets the bootstrapper create the model. It then switches to the EDT to
 * build the UI. The given disposable owns both the model and the UI.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.schemaEditor.DbEditorModality
import com.intellij.grid.scripting.impl.DataLoaderManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.contextModality
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.withContext

internal suspend fun createDialog(
  bootstrapper: DbImportDialogPanel.ImportDialogBootstrapper,
  coroutineScope: CoroutineScope,
  disposable: Disposable,
): DbImportDialogPanel {
  DataLoaderManager.getInstance().waitLoaders()
  // The modality is read from the caller's coroutine context and checked before the model receives
  // it.
  val modality = DbEditorModality.assertDialogModality(currentCoroutineContext().contextModality())
  val dialogModel = bootstrapper.createDialogModel(coroutineScope, modality)
  Disposer.register(disposable, dialogModel)
  // the dialog UI is built on the EDT
  return withContext(Dispatchers.EDT) {
    createDialogPanel(dialogModel, disposable, bootstrapper)
  }
}
