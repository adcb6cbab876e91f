/*
 * Pairs a project with usage-statistics event pairs and records the creation time in milliseconds.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.openapi.project.Project

data class ProcessFusData(val project: Project, val data: List<EventPair<*>>) {
  val startTime = System.currentTimeMillis()
}
