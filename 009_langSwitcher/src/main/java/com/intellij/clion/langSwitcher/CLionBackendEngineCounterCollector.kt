/*
 * Records counter events for the language engine under the group clion.engine.counters. It logs
 * which engine was active at start, and each switch the user requests. The object keeps no state,
 * and each event is written only when its log method is called.
 */
package com.intellij.clion.langSwitcher

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

internal object CLionBackendEngineCounterCollector : CounterUsagesCollector() {
    private val GROUP = EventLogGroup("clion.engine.counters", 2)

    private val NOVA: EventId1<Boolean> = GROUP.registerEvent("nova.selected.on.start", EventFields.Enabled)
    private val CLASSIC: EventId1<Boolean> = GROUP.registerEvent("classic.selected.on.start", EventFields.Enabled)

    private val SWITCH_TO_NOVA: EventId = GROUP.registerEvent("switched.to.nova")
    private val SWITCH_TO_CLASSIC: EventId = GROUP.registerEvent("switched.to.classic")

    override fun getGroup(): EventLogGroup = GROUP

    /**
     * Writes both start events, one true and one false, since current() resolves to exactly one
     * kind.
     */
    fun logBackendState() {
        NOVA.log(CLionLanguagePluginKind.current() == CLionLanguagePluginKind.Radler)
        CLASSIC.log(CLionLanguagePluginKind.current() == CLionLanguagePluginKind.Classic)
    }

    /**
     * Records only the kind switched to. With two kinds, the previous kind is the other one.
     */
    fun logSwitch(newKind: CLionLanguagePluginKind) {
        when (newKind) {
            CLionLanguagePluginKind.Radler -> SWITCH_TO_NOVA.log()
            CLionLanguagePluginKind.Classic -> SWITCH_TO_CLASSIC.log()
        }
    }
}
