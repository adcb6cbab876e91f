/*
 * Counts data grid interactions per DBMS in the db.data.grid.statistics group. The HookUpListener
 * receives active-grid callbacks, and each one logs a single event under the grid's project,
 * tagged with the DBMS that DataGridUtil resolves for that grid; every event has DBMS as its only
 * field.
 */
package com.intellij.database.statistic

import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.DataGridUtil
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

object DbFusGridCollector : CounterUsagesCollector()  {
  private val GROUP = EventLogGroup("db.data.grid.statistics", 9)

  /**
   * Declared privately here rather than shared with the connection logger's field of the same
   * name.
   */
  private val DBMS = DatabaseUsagesCollectors.DbmsEventField("dbms")

  private val WHERE_USAGE_EVENT = GROUP.registerVarargEvent(
    "where_usage",
    DBMS
  )
  /**
   * Logged when sorting is applied to the grid; toggling a single column's sort is counted
   * separately by the next event.
   */
  private val ORDER_BY_USAGE_EVENT = GROUP.registerVarargEvent(
    "order_by_usage",
    DBMS
  )
  private val COLUMN_SORTING_TOGGLE_EVENT = GROUP.registerVarargEvent(
    "column_sorting_toggle",
    DBMS
  )
  private val VALUE_EDITOR_OPEN_EVENT = GROUP.registerVarargEvent(
    "value_editor_open",
    DBMS
  )
  private val AGGREGATE_VIEW_OPEN_EVENT = GROUP.registerVarargEvent(
    "aggregate_view_open",
    DBMS
  )
  private val RECORD_VIEW_OPEN_EVENT = GROUP.registerVarargEvent(
    "record_view_open",
    DBMS
  )
  private val EXTRACT_TO_CLIPBOARD_ACTION_EVENT = GROUP.registerVarargEvent(
    "extract_to_clipboard_action",
    DBMS
  )
  private val EXTRACT_TO_FILE_ACTION_EVENT = GROUP.registerVarargEvent(
    "extract_to_file_action",
    DBMS
  )

  /**
   * Each callback looks up the DBMS from the grid at the time of the event; none of them keeps
   * state between calls.
   */
  class HookUpListener : DataGrid.ActiveGridListener {
    override fun onFilterApplied(grid: DataGrid) {
      WHERE_USAGE_EVENT.log(grid.project, DBMS.with(DataGridUtil.getDbms(grid)))
    }

    override fun onSortingApplied(grid: DataGrid) {
      ORDER_BY_USAGE_EVENT.log(grid.project, DBMS.with(DataGridUtil.getDbms(grid)))
    }

    override fun onColumnSortingToggled(grid: DataGrid) {
      COLUMN_SORTING_TOGGLE_EVENT.log(grid.project, DBMS.with(DataGridUtil.getDbms(grid)))
    }

    override fun onValueEditorOpened(grid: DataGrid) {
      VALUE_EDITOR_OPEN_EVENT.log(grid.project, DBMS.with(DataGridUtil.getDbms(grid)))
    }

    override fun onAggregateViewOpened(grid: DataGrid) {
      AGGREGATE_VIEW_OPEN_EVENT.log(grid.project, DBMS.with(DataGridUtil.getDbms(grid)))
    }

    override fun onRecordViewOpened(grid: DataGrid) {
      RECORD_VIEW_OPEN_EVENT.log(grid.project, DBMS.with(DataGridUtil.getDbms(grid)))
    }

    override fun onExtractToClipboardAction(grid: DataGrid) {
      EXTRACT_TO_CLIPBOARD_ACTION_EVENT.log(grid.project, DBMS.with(DataGridUtil.getDbms(grid)))
    }

    override fun onExtractToFileAction(grid: DataGrid) {
      EXTRACT_TO_FILE_ACTION_EVENT.log(grid.project, DBMS.with(DataGridUtil.getDbms(grid)))
    }
  }

  /**
   * Returning GROUP ties the events registered above to this collector.
   */
  override fun getGroup(): EventLogGroup = GROUP
}
