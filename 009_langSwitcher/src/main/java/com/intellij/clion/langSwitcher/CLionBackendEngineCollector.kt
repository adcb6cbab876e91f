/*
 * Reports, as an application-level usage snapshot, which language engine is active, under the
 * group clion.engine.
 */
package com.intellij.clion.langSwitcher

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.service.fus.collectors.ApplicationUsagesCollector

internal class CLionBackendEngineCollector : ApplicationUsagesCollector() {
    private val GROUP = EventLogGroup("clion.engine", 1)

    private val NOVA: EventId1<Boolean> = GROUP.registerEvent("nova", EventFields.Enabled)
    private val CLASSIC: EventId1<Boolean> = GROUP.registerEvent("classic", EventFields.Enabled)

    override fun getGroup(): EventLogGroup = GROUP

    override fun getMetrics(): MutableSet<MetricEvent> {
        val res = mutableSetOf<MetricEvent>()

        // current() resolves to one kind, so exactly one of these two events carries true and the
        // other carries false.
        res += NOVA.metric(CLionLanguagePluginKind.current() == CLionLanguagePluginKind.Radler)
        res += CLASSIC.metric(CLionLanguagePluginKind.current() == CLionLanguagePluginKind.Classic)

        return res
    }
}
