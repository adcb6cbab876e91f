/*
 * Dialog button action that opens the generated migration script in a console for the target data
 * source, then closes the dialog with the OK code.
 */
package com.intellij.database.model.migration

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.DasObject
import com.intellij.database.model.migration.DbMigrationTreeModel.Side
import com.intellij.database.util.DbUIUtil
import com.intellij.openapi.ui.DialogWrapper
import java.awt.event.ActionEvent

class OpenInConsoleAction(private val dialog: DbMigrationDialog, name: String) : DialogWrapper.DialogWrapperAction(name) {
  override fun doAction(e: ActionEvent?) {
    // Does nothing unless the target data source delegates to a local data source.
    val dataSource = dialog.request.getDataSource(Side.TARGET).delegate as? LocalDataSource ?: return
    DbUIUtil.openInConsole(dialog.project, dataSource, dialog.request.targetNamespace as DasObject, dialog.scriptPreview.query, false)
    dialog.close(DialogWrapper.OK_EXIT_CODE)
  }
}
