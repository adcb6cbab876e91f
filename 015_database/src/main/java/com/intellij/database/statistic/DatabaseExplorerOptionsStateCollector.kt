/*
 * Reports per-project state for the explorer options group by passing that project's view options
 * to the shared stateMetrics builder.
 */
package com.intellij.database.statistic

import com.intellij.database.view.DatabaseViewOptions
import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector
import com.intellij.openapi.project.Project

class DatabaseExplorerOptionsStateCollector : ProjectUsagesCollector() {
  override fun getGroup(): EventLogGroup = DatabaseExplorerOptionsCollectors.STATE_GROUP

  override fun getMetrics(project: Project): Set<MetricEvent> {
    // The options are read each time metrics are collected for the project.
    return DatabaseExplorerOptionsCollectors.stateMetrics(DatabaseViewOptions.getInstance(project))
  }
}
