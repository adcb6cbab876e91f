/*
 * Builds the dialog for creating or modifying a database object by handing the base class a lambda
 * that produces its content. The lambda builds the dialog UI on a background dispatcher and
 * decides whether this is a create or a modify. It then switches to the EDT to set the title and
 * construct the panel, which is the lambda's result.
 */
package com.intellij.database.actions.ddl

import com.intellij.database.DatabaseBundle
import com.intellij.database.actions.ddl.DbModifyObjectDialogPanel.ObjectEditorBootstrapper
import com.intellij.database.model.RawDataSource
import com.intellij.database.schemaEditor.DbObjectEditorDialogBase
import com.intellij.database.schemaEditor.DbObjectEditorDialogModel
import com.intellij.database.util.SearchPath
import com.intellij.openapi.application.EDT
import com.intellij.openapi.ui.DialogWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

class DbModifyObjectDialog internal constructor(
  coroutineScope: CoroutineScope,
  bootstrapper: ObjectEditorBootstrapper,
  dataSource: RawDataSource,
  searchPath: SearchPath?,
  title: String?
) : DbObjectEditorDialogBase(coroutineScope,
                             bootstrapper,
                             title,
                             { dialog ->
                               withContext(Dispatchers.Default) {
                                 // The UI is built off the EDT and tied to the dialog's
                                 // disposable, so its lifetime follows the dialog.
                                 val dialogUi =
                                   DbObjectEditorDialogBase.createDialogUi(coroutineScope, bootstrapper, dialog.disposable)!!

                                 // editing anything other than the edit root is always a modification
                                 val forceModify = dialogUi.dialogModel.identity != bootstrapper.editRoot

                                 // Create mode needs both a create-style model and an edited
                                 // identity equal to the edit root; editing a different object
                                 // forces modify even if the model looks like a create.
                                 val isCreate = DbModifyObjectDialogPanel.isCreate(dialogUi.dialogModel) &&
                                                !forceModify
                                 // An explicit title wins; otherwise the title follows isCreate.
                                 val t = title ?: (if (isCreate) {
                                   DatabaseBundle.message("action.CreateObject.dialog.title.create")
                                 }
                                 else DatabaseBundle.message("action.ModifyObject.dialog.title.modify"))
                                 // The title and panel are Swing work, so they run on the EDT; the
                                 // panel is the value returned through both withContext blocks.
                                 withContext(Dispatchers.EDT) {
                                   dialog.setTitle(t)
                                   // Cancelling inside the panel closes the dialog with the cancel
                                   // exit code.
                                   DbModifyObjectDialogPanel(dialogUi,
                                                             dataSource,
                                                             searchPath,
                                                             { dialog.close(DialogWrapper.CANCEL_EXIT_CODE) },
                                                             dialog.javaClass.getName(),
                                                             t,
                                                             forceModify,
                                                             bootstrapper.myPostIntrospectionCallback)
                                 }
                               }
                             }) {

  // Narrows the base type so callers get the editor model without casting.
  override fun getDialogModel(): DbObjectEditorDialogModel = super.getDialogModel() as DbObjectEditorDialogModel

}
