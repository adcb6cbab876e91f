package com.intellij.database.diagnostic

import com.intellij.database.dataSource.RegularIntrospectionContext
import com.intellij.database.explorer.structure.DvTreeNodeRank
import com.intellij.database.introspection.DBIntrospectionContext
import com.intellij.database.model.DasDataSource
import com.intellij.database.util.common.CollectionFun
import com.intellij.database.view.DatabaseContextFun
import com.intellij.database.view.DatabaseViewTreeFun
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.actionSystem.Toggleable
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

class DataSourceDiagnosticRecorderAction : ToggleAction() {

  /**
   * Update reads the tree selection, so it runs on the EDT.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  override fun isSelected(e: AnActionEvent): Boolean {
    val ds = getDataSource(e)
    return ds != null && DiagnosticMonitor.isRecordingDataSource(ds.getUniqueId())
  }

  override fun update(e: AnActionEvent) {
    val ds = getDataSource(e)
    val ok = ds != null
    val record = ds != null && DiagnosticMonitor.isRecordingDataSource(ds.getUniqueId())
    e.presentation.isEnabledAndVisible = ok
    Toggleable.setSelected(e.presentation, record)
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    val project = e.project ?: return
    val ds = getDataSource(e) ?: return
    val oldState = DiagnosticMonitor.isRecordingDataSource(ds.getUniqueId())
    // Skips a repeated toggle so recording is never restarted or stopped twice for the same data
    // source.
    if (oldState == state) {
      return
    }
    if (state) {
      startDiagnosticLog(ds, project)
    }
    else {
      stopDiagnosticLog(ds)
    }
  }

  private fun startDiagnosticLog(ds: DasDataSource, project: Project) {
    // Recording uses the project's regular introspection context.
    val introspectionContext: DBIntrospectionContext = project.service<RegularIntrospectionContext>()
    DiagnosticMonitor.startRecordingDataSource(ds, introspectionContext)
  }

  private fun stopDiagnosticLog(ds: DasDataSource) {
    DiagnosticMonitor.stopRecordingDataSource(ds)
  }

  private fun getDataSource(e: AnActionEvent): DasDataSource? {
    val dc = e.dataContext
    val ranks = DatabaseContextFun.getSelectedTreeNodeRanks(dc)
    // Enabled only when every selected tree node is a top-level root.
    if (!CollectionFun.containsOnly(ranks, DvTreeNodeRank.TL_ROOT)) return null
    val selectedDSs = DatabaseViewTreeFun.getSelectedLocalDataSourcesIfOnly(dc)
    // Exactly one local data source must be selected; null or several disable the action.
    if (selectedDSs != null && selectedDSs.size == 1) {
      return selectedDSs.first()
    }
    else {
      return null
    }
  }
}
