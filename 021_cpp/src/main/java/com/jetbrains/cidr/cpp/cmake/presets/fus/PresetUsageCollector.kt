/*
 * Project-level collector that reports, per project, how many CMake profiles come from presets and
 * how many of those are enabled, sent together as one "number" event.
 */
package com.jetbrains.cidr.cpp.cmake.presets.fus

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace

class PresetUsageCollector : ProjectUsagesCollector() {
  /**
   * getMetrics reads the workspace settings, and this override asks for that call to run under
   * read access.
   */
  override fun requiresReadAccess(): Boolean = true

  override fun getMetrics(project: Project): Set<MetricEvent> {
    val profiles = CMakeWorkspace.getInstance(project).settings.profiles.filter { it.fromPreset }
    // Both counts come from the same preset-only list: for example, three preset profiles with two
    // enabled give total 3, rounded by RoundedInt, and enabled 2, sent exactly.
    return hashSetOf(EVENT.metric(profiles.size, profiles.filter { it.enabled }.size))
  }

  companion object {
    private val GROUP = EventLogGroup("cmake.presets", 5)

    @JvmField
    val EVENT: EventId2<Int, Int> = GROUP.registerEvent("number",
                                                        EventFields.RoundedInt("total"),
                                                        EventFields.Int("enabled"))
  }

  override fun getGroup(): EventLogGroup = GROUP
}
