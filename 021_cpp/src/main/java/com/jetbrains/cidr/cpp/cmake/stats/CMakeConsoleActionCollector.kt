/*
 * Counts uses of the fix-minimum-version console action with two separate events, one when the
 * action is invoked and one when it fixes something, each logged with no extra fields.
 */
package com.jetbrains.cidr.cpp.cmake.stats

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

/**
 * Stats collection for console actions.
 */
object CMakeConsoleActionCollector : CounterUsagesCollector() {
    private const val GROUP_NAME = "cmake.console.actions"

    /**
     * Both events are registered on this group, and getGroup returns it so the platform knows
     * about them.
     */
    private val GROUP = EventLogGroup(GROUP_NAME, 3)

    // Fix minimum CMake version action
    private val FIX_MIN_VER_FIXED: EventId = GROUP.registerEvent("fix.min.version.fixed")
    private val FIX_MIN_VER_INVOKED: EventId = GROUP.registerEvent("fix.min.version.invoked")

    fun logFixMinimumVersionActionFixed() = FIX_MIN_VER_FIXED.log()

    fun logFixMinimumVersionActionInvoked() = FIX_MIN_VER_INVOKED.log()

    override fun getGroup(): EventLogGroup = GROUP
}
