/*
 * Counter collector in the "cmake.presets.counter" group whose single event, PARSE, records the
 * schema version read from each presets file; GsonSchemaParser logs -1 when that version is
 * absent.
 */
package com.jetbrains.cidr.cpp.cmake.presets.fus

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

object PresetLoadCollector : CounterUsagesCollector() {

  private val GROUP = EventLogGroup("cmake.presets.counter", 3)

  @JvmField
  val PARSE: EventId1<Int> = GROUP.registerEvent("parse", EventFields.Int("version"))

  override fun getGroup(): EventLogGroup = GROUP
}
