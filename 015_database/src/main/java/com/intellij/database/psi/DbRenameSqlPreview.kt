/*
 * Extends the SQL preview shown during a database rename with an extra settings popup action
 * placed ahead of the inherited actions.
 */
package com.intellij.database.psi

import com.intellij.database.model.DasDataSource
import com.intellij.database.util.SearchPath
import com.intellij.database.view.RenameQueryGenerator
import com.intellij.database.view.ui.DatabaseScriptDialog
import com.intellij.database.view.ui.SqlPreviewComponent
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project

class DbRenameSqlPreview(
  private val generator: RenameQueryGenerator,
  private val dialog: DbRenamePsiElementProcessor.DbRenameDialog,
  project: Project, dataSource: DbDataSource, dialect: SearchPath?, query: String, callback: Runnable,
) : SqlPreviewComponent(project, dataSource, dialect, query, false, callback) {
  override fun createActions(delegate: DasDataSource): MutableList<AnAction> {
    val res = super.createActions(delegate)
    // Index 0 puts it first. The first lambda gives the popup a task built by the generator with a
    // null argument.
    res.add(0, DatabaseScriptDialog.createSettingsPopupAction({ generator.createTask(null) }) {
      // The chosen options are stored on the generator before the dialog is asked to regenerate
      // the query for the target element's current name.
      generator.options = it
      dialog.regenerateQuery(generator.getTargetElement().name)
    })
    return res
  }

}
