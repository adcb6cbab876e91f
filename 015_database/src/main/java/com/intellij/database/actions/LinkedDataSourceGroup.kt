/*
 * Builds a context menu for the one selected object of a local data source whose kind its dbms
 * uses for links. The menu lets the user map that object to another data source, clear the
 * mapping, jump to the mapped data source or create a new linked one. The actions resolve the
 * target through getTargetObject again each time they run. Mappings live in the local data
 * source's linkedDataSourceIds, keyed by the object's path and holding the linked data source's
 * unique id. updateMapping writes or removes that entry and then clears the PSI facade caches.
 */
package com.intellij.database.actions

import com.intellij.database.dataSource.LinkedDataSourceHelper
import com.intellij.database.dataSource.LocalDataSourceManager
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.DasObject
import com.intellij.database.psi.DataSourceManager
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.psi.DbPsiFacadeImpl
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.ObjectPaths
import com.intellij.database.view.DatabaseView
import com.intellij.database.view.selectedDbElements
import com.intellij.database.view.ui.DataSourceManagerDialog
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.DumbAwareAction

class LinkedDataSourceGroup : DefaultActionGroup(), DumbAware {
  override fun update(e: AnActionEvent) {
    // The whole group is hidden unless the selection yields a target object.
    e.presentation.setEnabledAndVisible(getTargetObject(e) != null)
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  /**
   * Lists, for each data source manager that has data sources, those with the same dbms as the
   * target. For example, manager A with two matching sources followed by manager B with one gives
   * A1, A2, separator, B1.
   */
  class SetMappingGroup : ActionGroup() {
    override fun getChildren(e: AnActionEvent?): Array<AnAction> {
      if (e == null) return AnAction.EMPTY_ARRAY
      val target = getTargetObject(e) ?: return AnAction.EMPTY_ARRAY
      val dbms = target.dbms
      val actions = ArrayList<AnAction>()
      for (manager in DataSourceManager.getManagers(target.project)) {
        val dataSources = manager.dataSources
        if (dataSources.isEmpty()) continue
        // A separator is added only after earlier entries exist, so the list never opens with one.
        if (actions.isNotEmpty()) {
          actions.add(Separator.getInstance())
        }
        for (dataSource in dataSources) {
          if (dataSource.dbms == dbms) {
            actions.add(ChooseDataSourceAction(dataSource as DasDataSource))
          }
        }
      }
      return actions.toTypedArray<AnAction>()
    }
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
  }

  /**
   * Creates a new data source linked to the target through its dbms helper, wraps it as PSI under
   * the local manager and opens the data source dialog. The mapping is set only in the dialog
   * callback, and only if the new element is still valid then.
   */
  class CreateDataSource : AnAction() {
    override fun actionPerformed(e: AnActionEvent) {
      val target = getTargetObject(e) ?: return
      // The target's delegate is the object the helper builds the linked data source from; without
      // one the action does nothing.
      val link = target.delegate as? DasObject ?: return
      val linkDs = DbImplUtilCore.getMaybeLocalDataSource(target.dataSource as DasDataSource) ?: return
      val helper = LinkedDataSourceHelper.of(linkDs.dbms) ?: return
      val linkedDs = helper.createLinkedDataSource(link, linkDs, target.project)
      val dbPsiFacade = DbPsiFacade.getInstance(target.project) as DbPsiFacadeImpl
      val manager = LocalDataSourceManager.getInstance(target.project) as DataSourceManager<*>
      val linkedDsPsi = dbPsiFacade.createDataSourceWrapperElement(linkedDs, manager)
      DataSourceManagerDialog.showDialog(dbPsiFacade, linkedDsPsi, null, null) {
        if (!linkedDsPsi.isValid) return@showDialog
        updateMapping(e, linkedDsPsi)
      }
    }
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
  }

  class ClearMapping : AnAction() {
    override fun update(e: AnActionEvent) {
      // Shown only when the target already has a mapping entry.
      e.presentation.setEnabledAndVisible(getMapping(e) != null)
    }

    override fun actionPerformed(e: AnActionEvent) {
      updateMapping(e, null)
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
  }

  class Navigate : AnAction() {
    override fun update(e: AnActionEvent) {
      // Requires that the mapped id still resolves to a data source in the project, not just that
      // an entry exists.
      e.presentation.setEnabledAndVisible(getLinkedDataSource(e) != null)
    }

    override fun actionPerformed(e: AnActionEvent) {
      val target = getLinkedDataSource(e) ?: return
      DatabaseView.select(target, true)
    }
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
  }

  /**
   * One menu entry per candidate data source, labelled with its name and icon; choosing it maps
   * the target to that data source.
   */
  class ChooseDataSourceAction(
    private val targetDataSource: DasDataSource,
  ) : DumbAwareAction() {
    override fun update(e: AnActionEvent) {
      e.presentation.apply {
        text = targetDataSource.name
        icon = targetDataSource.getIcon(0)
      }
    }

    override fun actionPerformed(e: AnActionEvent) {
      updateMapping(e, targetDataSource)
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
  }

  companion object {
    // The single selected element of a local data source whose kind is the one its dbms links data sources by
    private fun getTargetObject(e: AnActionEvent): DbElement? {
      // Anything other than exactly one selected element yields null.
      val element = e.dataContext.selectedDbElements.singleOrNull() ?: return null
      // Only objects of local data sources qualify, since the mappings are stored on the local
      // data source.
      if (DbImplUtilCore.getMaybeLocalDataSource(element.dataSource as DasDataSource) == null) return null
      // When the dbms has no helper, linkedKind is null, so the comparison below rejects any
      // element with a non-null kind.
      val linkedKind = LinkedDataSourceHelper.of(element.dataSource.dbms)?.linkedDataSourceKind
      return element.takeIf { it.kind == linkedKind }
    }

    private fun getMapping(e: AnActionEvent): String? {
      val target = getTargetObject(e) ?: return null
      val ds = DbImplUtilCore.getMaybeLocalDataSource(target.dataSource as DasDataSource) ?: return null
      // Returns the unique id stored for the object's path, or null when no mapping exists.
      return ds.linkedDataSourceIds[ObjectPaths.of(target)]
    }

    private fun getLinkedDataSource(e: AnActionEvent): DbDataSource? {
      val id = getMapping(e) ?: return null
      val project = e.project ?: return null
      return DbPsiFacade.getInstance(project).findDataSource(id)
    }

    /**
     * A null targetDataSource removes the entry; otherwise the path is mapped to that data
     * source's unique id, replacing any earlier one.
     */
    private fun updateMapping(e: AnActionEvent, targetDataSource: DasDataSource?) {
      val target = getTargetObject(e) ?: return
      val ds = DbImplUtilCore.getMaybeLocalDataSource(target.dataSource as DasDataSource) ?: return
      val path = ObjectPaths.of(target)
      if (targetDataSource != null) {
        ds.linkedDataSourceIds[path] = targetDataSource.uniqueId
      }
      else {
        ds.linkedDataSourceIds.remove(path)
      }
      // The PSI facade caches are cleared after every write or removal, so later lookups do not
      // reuse results from the old mapping.
      DbPsiFacade.getInstance(target.project).clearCaches()
    }
  }
}
