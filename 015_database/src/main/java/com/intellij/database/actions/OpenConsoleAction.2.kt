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
import com.intellij.database.view.DatabaseContextFun
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.containers.JBIterable

open class OpenConsoleAction : DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation
    val dc = e.dataContext
    // In the database tree only selected nodes backed by a LocalDataSource count; the cast assumes
    // every selection-related item is a DataSourceNode.
    val relatedToDS: Boolean = if (DatabaseContextFun.fromDatabaseTree(dc)) {
      DatabaseContextFun.getSelectionRelatedDataSources(dc).any { (it as DataSourceNode).dataSource is LocalDataSource }
    } else {
      val project = e.project
      if (project == null) {
        presentation.setEnabledAndVisible(false)
        return
      }
      val elements = ConsoleNamespacesEvaluator.getElements(dc, project)
      // Enabled when at least one resolved element has a data source that getMaybeLocalDataSource
      // accepts; null elements and null data sources are skipped.
      elements.filterMap { DbImplUtilCore.getMaybeLocalDataSource(it?.dataSource) }.isNotEmpty
    }
    presentation.setText(DatabaseBundle.message("action.Jdbc.OpenConsole.Any.text"))
    // Toolbar copies stay visible but disabled when nothing applies, so the toolbar layout does
    // not shift; elsewhere the action hides entirely.
    presentation.setVisible(relatedToDS || e.isFromActionToolbar)
    presentation.setEnabled(relatedToDS)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val dc = e.dataContext
    val elements = ConsoleNamespacesEvaluator.getElements(dc, project)
    // map each element to its nearest enclosing namespace or data source
    val namespaces = elements
      .filterMap { element: DbElement? ->
        JBIterable.generate(element) { o: DbElement -> o.getParent() }.filter { o: DbElement? ->
          o is DasNamespace || o is DasDataSource
        }.first()
      }
      .unique().filter { DbImplUtilCore.getMaybeLocalDataSource((it as DbElement).getDataSource()) != null }.toList()
    // Duplicates collapse through unique(), so two tables in one schema yield a single console
    // target; the list may be empty.
    actionPerformedInner(e, namespaces)
  }

  /**
   * Subclasses replace the presenter with direct file creation; the namespace list is already
   * deduplicated and restricted to local data sources.
   */
  protected open fun actionPerformedInner(e: AnActionEvent, namespaces: List<DbElement>) {
    OpenConsolePresenter.show(e, namespaces)
  }

  class CreateNew : OpenConsoleAction() {
    override fun actionPerformedInner(e: AnActionEvent, namespaces: List<DbElement>) {
      // One console file per namespace, so selecting three schemas opens three consoles.
      for (namespace in namespaces) {
        DatabaseEditorHelper.openConsoleFile(namespace, true)
      }
    }

    override fun update(e: AnActionEvent) {
      super.update(e)
      e.presentation.setText(
        if (ActionManager.getInstance().getId(this) == "Jdbc.OpenConsole.New.Generate")
          DatabaseBundle.message("action.Jdbc.OpenConsole.New.Generate.text")
        else
          DatabaseBundle.message("action.Jdbc.OpenConsole.New.text")
      )
    }
  }

  class CreateNewInPath : OpenConsoleAction() {
    override fun actionPerformedInner(e: AnActionEvent, namespaces: List<DbElement>) {
      val project = e.project ?: return
      // Files are created only when the dialog invokes the callback, once per namespace with the
      // same name and directory.
      val dialog = SelectPathAndNameDialog(project) { fileName: String?, targetDirectory: VirtualFile? ->
        for (namespace in namespaces) {
          DatabaseEditorHelper.openNewFileInDirectory(namespace, targetDirectory, fileName)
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
