/*
 * Provides actions that open a database console for the current selection. update enables them
 * only when the selection is tied to at least one local data source. actionPerformed walks each
 * selected element up to its nearest namespace or data source, keeps those with a local data
 * source, and hands the list to actionPerformedInner. The base action passes the list to
 * OpenConsolePresenter, CreateNew opens a fresh console per namespace, and CreateNewInPath first
 * asks for a directory and file name. Both subclasses call super.update and then replace only the
 * text.
 */
package com.intellij.database.actions

import com.intellij.database.DatabaseBundle
import com.intellij.database.actions.util.OpenConsolePresenter
import com.intellij.database.actions.util.SelectPathAndNameDialog
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.editor.DatabaseEditorHelper
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.DasNamespace
import com.intellij.database.psi.DbElement
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.view.DataSourceNode
import com.intellij.database.view.fromDatabaseTree
import com.intellij.database.view.selectionRelatedDataSources
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.util.Function
import com.intellij.util.containers.JBIterable

open class OpenConsoleAction : DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread {
    // BGT runs update on a background thread rather than the UI thread.
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation
    val dc = e.dataContext
    val relatedToDS: Boolean
    // Database tree selections are checked through their data source nodes; anywhere else the
    // console elements are resolved from the data context and the project.
    if (dc.fromDatabaseTree()) {
      relatedToDS = dc.selectionRelatedDataSources.any { dsn: DataSourceNode -> dsn.dataSource is LocalDataSource }
    }
    else {
      // Without a project the elements cannot be resolved, so the action is hidden outright.
      val project = e.project ?: run {
        presentation.setEnabledAndVisible(false)
        return
      }
      val elements: JBIterable<DbElement> = ConsoleNamespacesEvaluator.getElements(dc, project)
      relatedToDS = (elements.filterMap<LocalDataSource>(Function { ds: DbElement? -> DbImplUtilCore.getMaybeLocalDataSource(ds?.getDataSource()) }).isNotEmpty())
    }
    e.presentation.setText(DatabaseBundle.message("action.Jdbc.OpenConsole.Any.text"))
    // In a toolbar the action stays visible but disabled when nothing relates to a local data
    // source, so the button does not vanish.
    val visible = relatedToDS || e.isFromActionToolbar
    presentation.setVisible(visible)
    presentation.setEnabled(relatedToDS)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return

    // For each selected element, take the closest namespace or data source up its parent chain
    val namespaces: MutableList<DbElement> =
      ConsoleNamespacesEvaluator.getElements(e.dataContext, project)
        .filterMap(Function { element: DbElement? ->
          JBIterable.generate(element) { obj: DbElement? -> obj!!.getParent() }.find { el: DbElement? ->
            el is DasNamespace || el is DasDataSource
          }
        })
        .unique()
        .filter { ns: DbElement? -> DbImplUtilCore.getMaybeLocalDataSource(ns!!.getDataSource()) != null }
        .toList()
    actionPerformedInner(e, namespaces)
  }

  protected open fun actionPerformedInner(e: AnActionEvent, namespaces: List<DbElement>) {
    OpenConsolePresenter.show(e, namespaces)
  }

  class CreateNew : OpenConsoleAction() {
    override fun actionPerformedInner(e: AnActionEvent, namespaces: List<DbElement>) {
      // One console is opened per namespace; an empty list opens nothing.
      for (namespace in namespaces) {
        DatabaseEditorHelper.openConsoleFile(namespace, true)
      }
    }

    override fun update(e: AnActionEvent) {
      super.update(e)
      val actionId = ActionManager.getInstance().getId(this)
      // This class can be registered under more than one action id, and only
      // Jdbc.OpenConsole.New.Generate gets the generate wording.
      e.presentation.setText(if (actionId != null && actionId == "Jdbc.OpenConsole.New.Generate")
                                 DatabaseBundle.message("action.Jdbc.OpenConsole.New.Generate.text")
                               else DatabaseBundle.message("action.Jdbc.OpenConsole.New.text"))
    }
  }

  class CreateNewInPath : OpenConsoleAction() {
    override fun actionPerformedInner(e: AnActionEvent, namespaces: List<DbElement>) {
      val project = e.project ?: return
      // The callback receives the chosen name and directory, and it creates one file per
      // namespace, all in that same directory.
      val dialog = SelectPathAndNameDialog(project) { fileName, directory ->
        for (namespace in namespaces) {
          DatabaseEditorHelper.openNewFileInDirectory(namespace, directory, fileName)
        }
      }
      dialog.show()
    }

    override fun update(e: AnActionEvent) {
      super.update(e)
      e.presentation.setText(DatabaseBundle.message("action.Jdbc.OpenConsole.New.InPath.text"))
    }
  }
}
