/*
 * Exposes the shared explorer-options event group as a counter collector, so option-toggle and
 * hidden-kinds change events get recorded.
 */
package com.intellij.database.statistic

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

class DatabaseExplorerOptionsEventCollector : CounterUsagesCollector() {
  override fun getGroup(): EventLogGroup = DatabaseExplorerOptionsCollectors.EVENT_GROUP
}
