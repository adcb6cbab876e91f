/*
 * A toggle action that starts or stops diagnostic recording for one data source chosen in the
 * database tree. The action is shown and enabled only when the selection holds only top-level root
 * nodes and resolves to exactly one data source. Its checked state comes from DiagnosticMonitor,
 * looked up by the data source's unique id. When the user toggles it, recording starts with the
 * project's introspection context or stops.
 */
package com.intellij.database.diagnostic

import com.intellij.database.dataSource.RegularIntrospectionContext
import com.intellij.database.explorer.structure.DvTreeNodeRank
import com.intellij.database.model.DasDataSource
import com.intellij.database.util.common.CollectionFun
import com.intellij.database.view.getSelectedLocalDataSourcesIfOnly
import com.intellij.database.view.selectedTreeNodeRanks
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.actionSystem.Toggleable
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

class DataSourceDiagnosticRecorderAction : ToggleAction() {

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.EDT
  }

  /**
   * A null data source counts as not recording, because the comparison with true fails.
   */
  override fun isSelected(e: AnActionEvent): Boolean {
    return getDataSource(e)?.let { DiagnosticMonitor.isRecordingDataSource(it.uniqueId) } == true
  }

  override fun update(e: AnActionEvent) {
    val ds = getDataSource(e)
    val canBeRecorded = ds != null
    val alreadyRecording = ds?.let { DiagnosticMonitor.isRecordingDataSource(it.uniqueId) } == true
    e.presentation.setEnabledAndVisible(canBeRecorded)
    Toggleable.setSelected(e.presentation, alreadyRecording)
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    val project = e.project ?: return
    val ds = getDataSource(e) ?: return
    val oldState = DiagnosticMonitor.isRecordingDataSource(ds.uniqueId)
    // Nothing happens when the monitor already matches the requested state, so recording is never
    // started or stopped twice.
    if (oldState == state) return
    if (state) {
      startDiagnosticLog(ds, project)
    }
    else {
      stopDiagnosticLog(ds)
    }
  }

  private fun startDiagnosticLog(ds: DasDataSource, project: Project) {
    val introspectionContext = project.service<RegularIntrospectionContext>()
    DiagnosticMonitor.startRecordingDataSource(ds, introspectionContext)
  }

  private fun stopDiagnosticLog(ds: DasDataSource) {
    DiagnosticMonitor.stopRecordingDataSource(ds)
  }

  private fun getDataSource(e: AnActionEvent): DasDataSource? {
    val dc = e.dataContext
    val ranks = dc.selectedTreeNodeRanks
    // Any selected node that is not a top-level root disables the action.
    if (!CollectionFun.containsOnly(ranks, DvTreeNodeRank.TL_ROOT)) return null
    // Selecting several data sources, or one that is not a DasDataSource, gives null.
    return dc.getSelectedLocalDataSourcesIfOnly()?.singleOrNull() as? DasDataSource
  }
}
