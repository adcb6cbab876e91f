package com.jetbrains.cidr.cpp.execution.debugger

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project

/** Counts the starts of the CMake script debugger. */
object CMakeDebugUsagesCollector : CounterUsagesCollector() {
  private val GROUP = EventLogGroup("cmake.debugger", 1)

  private val DEBUGGER_USED: EventId = GROUP.registerEvent("debugger.used")

  fun logDebuggerUsed(project: Project) = DEBUGGER_USED.log(project)

  override fun getGroup(): EventLogGroup = GROUP
}
