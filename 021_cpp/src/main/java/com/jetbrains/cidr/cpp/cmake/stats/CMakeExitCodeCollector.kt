/*
 * Records whether CMake configure and build runs exited with code zero, as one boolean event per
 * kind of run. Only success or failure is kept, so exit codes 1 and 137 both log false.
 */
package com.jetbrains.cidr.cpp.cmake.stats

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

import kotlin.jvm.JvmStatic

/**
 * This collector stores only boolean value, i.e.: whether configure/build succeeded or not.
 */
object CMakeExitCodeCollector : CounterUsagesCollector() {
    private const val GROUP_NAME = "cmake.exit.code"

    private val GROUP = EventLogGroup(GROUP_NAME, 3)

    private val CONFIGURE: EventId1<Boolean> = GROUP.registerEvent(
        "configure",
        EventFields.Boolean("is_zero"),
    )
    private val BUILD: EventId1<Boolean> = GROUP.registerEvent(
        "build",
        EventFields.Boolean("is_zero"),
    )

    @JvmStatic
    fun logConfigureExitCode(exitCode: Int) = CONFIGURE.log(exitCode == 0)

    @JvmStatic
    fun logBuildExitCode(exitCode: Int) = BUILD.log(exitCode == 0)

    override fun getGroup(): EventLogGroup = GROUP
}
