package com.intellij.database.actions

import com.intellij.database.DatabaseBundle
import com.intellij.database.dataSource.DdlMapping
import com.intellij.database.dataSource.DdlMappingsManager
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.psi.DataSourceManager
import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.psi.DbPsiFacadeImpl
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.DbeTierUtil
import com.intellij.database.util.DetailsSyncHelper
import com.intellij.database.view.DatabaseContextFun
import com.intellij.database.view.ui.DataSourceManagerDialog
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.sql.database.SqlDataSource
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.util.containers.JBIterable
import javax.swing.JList
import javax.swing.ListSelectionModel

class DumpToDdlDataSourceAction : AnAction() {
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val map = getElementsByDs(e)
    map.entries.removeIf { it.key !is LocalDataSource }
    e.presentation.setEnabledAndVisible(map.size == 1)
    DbeTierUtil.adjustPaidTier(e)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val map = getElementsByDs(e)
    // Proceeds only when exactly one LocalDataSource is selected, the same rule update() uses to
    // enable the action; otherwise it does nothing.
    val (ds, elements) = map.entries.asSequence()
                           .filter { it.key is LocalDataSource }
                           .singleOrNull() ?: return

    val introspectionSource = ds as LocalDataSource
    // Any SqlDataSource in the selection whose metamodel matches is used directly; none or several
    // compatible ones fall through to the chooser.
    val ddlSource = map.keys.asSequence().mapNotNull { it as? SqlDataSource }
                      .filter { isCompatible(it, introspectionSource) }
                      .singleOrNull()

    ddlSource?.let { dump(project, introspectionSource, elements, it) } ?: chooseSqlDataSource(project, e, introspectionSource, elements)
  }

  private fun dump(project: Project, ds: LocalDataSource, elements: List<DbElement>, sqlDs: SqlDataSource) {
    // Only a BasicModel can be expanded and dumped; any other model kind ends the dump silently.
    val model = ds.model as? BasicModel ?: return
    val syncHelper = DetailsSyncHelper.of(sqlDs.project, ds, null)
    elements.forEach(syncHelper!!::check)
    // Stops when details still need syncing and the user chooses to abort, so the dump never runs
    // on an incomplete model.
    if (syncHelper.askAbortIfSyncRequired(DatabaseBundle.message("button.dump"))) return

    expandAndDump(project,
                  sqlDs,
                  model,
                  ds.introspectionScope,
                  elements.mapNotNull { DbImplUtil.getMaybeBasicElement(it) },
                  true)
  }

  private fun chooseSqlDataSource(project: Project, e: AnActionEvent, ds: LocalDataSource, elements: List<DbElement>) {
    val newOne = instantiateSqlDataSource(project)
    val sqlDataSources = compatibleSqlDataSources(project, ds)
    // With no compatible SQL data source to offer and a fresh one available, the popup is skipped
    // and the new data source is set up straight away.
    if (sqlDataSources.isEmpty() && newOne != null) {
      return createSqlDataSourceAndDump(project, ds, elements, newOne)
    }
    JBPopupFactory.getInstance()
      .createPopupChooserBuilder(if (newOne != null) sqlDataSources + newOne else sqlDataSources)
      .setRenderer(object : ColoredListCellRenderer<SqlDataSource>() {
        override fun customizeCellRenderer(list: JList<out SqlDataSource>,
                                           value: SqlDataSource?,
                                           index: Int,
                                           selected: Boolean,
                                           hasFocus: Boolean) {
          if (value == null) return
          if (value == newOne) {
            append(ds.name + " (DDL)")
          }
          else {
            icon = DbPsiFacade.getInstance(project).findDataSource(value.uniqueId)?.getIcon(0)
            append(value.name)
          }
        }
      })
      .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
      .setItemChosenCallback { chosen ->
        if (chosen == newOne && newOne != null) createSqlDataSourceAndDump(project, ds, elements, newOne)
        else dump(project, ds, elements, chosen!!)
      }
      .createPopup()
      .showInBestPositionFor(e.dataContext)
  }

  private fun createSqlDataSourceAndDump(project: Project, ds: LocalDataSource, elements: List<DbElement>, sqlDs: SqlDataSource) {
    sqlDs.name = ds.name + " (DDL)"
    sqlDs.setCodeStyleName(ds.getCodeStyleName())
    sqlDs.setDefinedDbms(ds.dbms)
    val facade = DbPsiFacade.getInstance(project) as DbPsiFacadeImpl
    val wr = facade.createDataSourceWrapperElement(sqlDs, DataSourceManager.byDataSource(project, SqlDataSource::class.java)!!)
    DataSourceManagerDialog.showDialog(facade, listOf(wr), null)
    // The dialog may be cancelled; the data source is only registered if the user confirmed, so
    // dumping proceeds only when the facade can find it by id.
    if (DbPsiFacade.getInstance(project).findDataSource(sqlDs.uniqueId) != null) {
      dump(project, ds, elements, sqlDs)
    }
  }

  private fun instantiateSqlDataSource(project: Project): SqlDataSource? {
    val manager = DataSourceManager.byDataSource(project, SqlDataSource::class.java) ?: return null
    var newOne: SqlDataSource? = null
    // the create action hands the new data source over through this callback
    val createAction = manager.getCreateDataSourceAction {
      // newOne stays null unless the create action invokes this callback synchronously inside
      // actionPerformed below, so the result must be read after that call.
      newOne = it
    }
    createAction ?: return null
    createAction.actionPerformed(AnActionEvent.createFromDataContext("unknown", null, SimpleDataContext.getProjectContext(project)))
    return newOne
  }

  private fun compatibleSqlDataSources(project: Project, ds: LocalDataSource): List<SqlDataSource> {
    return DbPsiFacade.getInstance(project).dataSources.mapNotNull {
      (it.delegate as? SqlDataSource)?.takeIf { sds -> isCompatible(sds, ds) }
    }
  }

  /**
   * Two data sources are compatible only when their models share the same metamodel, i.e. the same
   * DBMS schema structure.
   */
  private fun isCompatible(sqlDs: SqlDataSource, ds: LocalDataSource) = sqlDs.model.metaModel == ds.model.metaModel

  class Configured : AnAction() {
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
      // Taking at most two is enough to tell "none", "exactly one" and "several" apart without
      // walking every mapping.
      val pairs = getMappings(e).take(2).toList()
      if (pairs.size == 1) {
        val dbFacade = DbPsiFacade.getInstance(e.project!!)
        val p = pairs[0]
        // The label depends on direction: if the introspected side is selected the text reads as
        // dumping into the DDL source, otherwise as updating from the introspected one.
        val byLds = DatabaseContextFun.getSelectedDataSources(e.dataContext).any { it.uniqueId == p.dataSourceId }
        e.presentation.setText(if (byLds) DatabaseBundle.message("action.dump.to.text", dbFacade.findDataSource(p.ddlDataSourceId)?.name)
                               else DatabaseBundle.message("action.update.from.text", dbFacade.findDataSource(p.dataSourceId)?.name))
      }
      else {
        // With several matching mappings no single target can be named, so the generic template
        // text is restored.
        e.presentation.setText(templateText)
      }
      e.presentation.setEnabledAndVisible(pairs.isNotEmpty())
    }

    override fun actionPerformed(e: AnActionEvent) {
      val project = e.project!!
      val mappings = getMappings(e)
      dump(project, mappings, true)
    }

    fun getMappings(e: AnActionEvent): JBIterable<DdlMapping> {
      val project = e.project ?: return JBIterable.empty()
      val dataSources = DatabaseContextFun.getSelectedDataSources(e.dataContext).mapTo(HashSet()) { it.uniqueId }
      val dbFacade = DbPsiFacade.getInstance(project)
      // A mapping counts when either of its ends is selected, the introspected source has a
      // BasicModel, the DDL source still exists, and a scope is set.
      return JBIterable.from(DdlMappingsManager.getInstance(project).mappings)
        .filter {
          (dataSources.contains(it.dataSourceId) || dataSources.contains(it.ddlDataSourceId))
          && dbFacade.findDataSource(it.dataSourceId)?.model is BasicModel
          && dbFacade.findDataSource(it.ddlDataSourceId) != null
          && it.scope != null
        }
    }
  }

  class LayoutAction : AnAction() {
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
      val presentation = e.presentation
      val any = getElementsByDs(e).keys.any { it is SqlDataSource }
      presentation.setEnabledAndVisible(any)
    }

    override fun actionPerformed(e: AnActionEvent) {
      // Every selected SQL data source is dumped separately from its own model, with no
      // introspection scope; other data sources are skipped.
      getElementsByDs(e).forEach { (ds, elements) ->
        if (ds is SqlDataSource) expandAndDump(e.project!!,
                                               ds,
                                               ds.model as BasicModel,
                                               null,
                                               elements.mapNotNull { DbImplUtil.getMaybeBasicElement(it) },
                                               true)
      }
    }
  }
}
