package com.intellij.database.statistic

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

@Suppress("UnstableApiUsage")
internal class DatabaseExplorerOptionsEventCollector : CounterUsagesCollector() {
  /**
   * Shares the event group from DatabaseExplorerOptionsCollectors, which registers the change
   * events on it.
   */
  override fun getGroup(): EventLogGroup = DatabaseExplorerOptionsCollectors.EVENT_GROUP
}
