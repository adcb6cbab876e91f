/*
 * Logs RTOS feature-usage counter events under group "cidr.embedded.rtos", version 4: settings
 * changes, detection attempts and debug starts. logTryDetectRtos increments a shared counter and
 * logs the new value as the id. logRtosDetected logs the current value without incrementing it, so
 * it carries the id of the latest attempt, or 0 if no attempt has been logged yet.
 */
package com.intellij.clion.embedded.execution.rtos

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project
import java.util.concurrent.atomic.AtomicInteger

object RtosUsagesCollector : CounterUsagesCollector() {

  private val GROUP = EventLogGroup("cidr.embedded.rtos", 4)
  override fun getGroup(): EventLogGroup = GROUP

  private val RTOS_TYPE_FIELD = EventFields.Enum<RtosType>("type")

  // Id shared by a detection attempt and the debug start that follows it
  private val counter = AtomicInteger(0)

  /**
   * Public, so the settings page logs it directly with the enabled flag and the RTOS type.
   */
  val RTOS_SETTINGS_CHANGED = GROUP.registerEvent(
    "settings.changed", EventFields.Enabled, RTOS_TYPE_FIELD)

  fun logTryDetectRtos(project: Project, type: RtosType) {
    TRY_TO_DETECT_RTOS.log(project, counter.incrementAndGet(), type)
  }

  fun logRtosDetected(project: Project, type: RtosType) {
    RTOS_DETECTED.log(project, counter.get(), type)
  }

  /**
   * Declared after the functions that use them, but as object properties they are initialized when
   * the object loads, before any call.
   */
  private val TRY_TO_DETECT_RTOS = GROUP.registerEvent("debug.try.detect", EventFields.Int("id"), RTOS_TYPE_FIELD)
  private val RTOS_DETECTED = GROUP.registerEvent("debug.started", EventFields.Int("id"), RTOS_TYPE_FIELD)

}
