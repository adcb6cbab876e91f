/*
 * Counts checker errors for usage statistics by registering one "error" event, tagged with a
 * toolchain kind, in the "cmake.checker" group; callers log through ERROR.
 */
package com.jetbrains.cidr.cpp.toolchains

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EnumEventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import kotlin.jvm.JvmField

object CheckerCounter : CounterUsagesCollector() {
    private val GROUP = EventLogGroup("cmake.checker", 4)
    /**
     * Each kind is reported by its enum constant name.
     */
    private val VALUES: EnumEventField<CPPToolSet.Kind> = EventFields.Enum("kind", CPPToolSet.Kind::class.java) { kind -> kind.name }
    /**
     * JvmField makes ERROR a plain static field for Java callers.
     */
    @JvmField
    val ERROR: EventId1<CPPToolSet.Kind> = GROUP.registerEvent("error", VALUES)

    override fun getGroup(): EventLogGroup = GROUP
}
