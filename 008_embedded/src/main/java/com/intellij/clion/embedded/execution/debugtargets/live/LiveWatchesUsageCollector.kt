/*
 * Reports project usage statistics for live watches as one debug event per project. The event
 * carries the number of watch expressions, the sampling time in milliseconds and the visible
 * columns.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

class LiveWatchesUsageCollector : ProjectUsagesCollector() {
  override fun getGroup() = GROUP

  override fun getMetrics(project: Project): Set<MetricEvent> {
    val service = project.service<LiveWatchesService>()
    // Keeps only the part of each column format name after its last dot, so "x.value" becomes
    // "value", matching the allowed list below.
    val shownColumns = service.columnFormats.map { it.name.substringAfterLast('.') }.toList()

    return setOf(EVENT.metric(service.expressions.size, service.samplingTimeMs, shownColumns))
  }

  companion object {
    private val GROUP = EventLogGroup("cidr.embedded.live.watches", 2)
    private val FIELDS_FIELD = EventFields.StringList("visible_fields",
      listOf("watch", "type", "value", "max", "min", "changes"))
    private val EVENT = GROUP.registerEvent("debug", EventFields.Int("expressions"),
      EventFields.Int("sampling_time_ms"),
      FIELDS_FIELD)
  }
}
