package com.intellij.database.statistic

import com.intellij.database.view.DatabaseViewOptions
import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector
import com.intellij.openapi.project.Project

@Suppress("UnstableApiUsage")
internal class DatabaseExplorerOptionsStateCollector : ProjectUsagesCollector() {
  /**
   * The state group and its metrics are defined in DatabaseExplorerOptionsCollectors; this class
   * only supplies the options of each project.
   */
  override fun getGroup(): EventLogGroup = DatabaseExplorerOptionsCollectors.STATE_GROUP

  override fun getMetrics(project: Project): Set<MetricEvent> = DatabaseExplorerOptionsCollectors.stateMetrics(DatabaseViewOptions.getInstance(project))
}
