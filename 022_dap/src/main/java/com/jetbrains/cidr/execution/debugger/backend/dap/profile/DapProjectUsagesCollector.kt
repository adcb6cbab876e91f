/*
 * Reports DAP debugger settings as usage statistics. Each project metrics call first logs
 * application-level debugger settings, gated by checkTimeIntervalSpacing. It then returns one
 * DEBUGGER_EVENT metric per field set that getFields builds from the project's DAP debugger
 * settings. Both scopes use the same event and tag each entry with a DebuggerScope.
 */
package com.jetbrains.cidr.execution.debugger.backend.dap.profile

import com.intellij.cidr.debugger.profiles.CidrDebugProfileManager
import com.intellij.cidr.debugger.profiles.fus.checkTimeIntervalSpacing
import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector
import com.intellij.openapi.project.Project

class DapProjectUsagesCollector : ProjectUsagesCollector(){
    override fun getGroup(): EventLogGroup = GROUP

    override fun getMetrics(project: Project): Set<MetricEvent> {
        // Application-level logging runs inside project collection, so the interval check keeps it
        // from repeating on every project call.
        logApplicationLevelDebuggersIfNeeded()
        val projectDebuggers = CidrDebugProfileManager.getInstance().getProjectDebugProfiles(project).getDapDebuggerSettings()
        return buildSet {
            getFields(DebuggerScope.PROJECT, projectDebuggers).forEach { fields -> add(DEBUGGER_EVENT.metric(fields)) }
        }
    }

    // Application-level debuggers are logged directly, throttled by the last reported timestamp
    private fun logApplicationLevelDebuggersIfNeeded() {
        if (checkTimeIntervalSpacing("cidr.dap.debuggers.lastReportedMs")) {
            val applicationDebuggers = CidrDebugProfileManager.getInstance().getApplicationDebugProfiles().getDapDebuggerSettings()
            // Passes a null project because these entries are application-wide.
            getFields(DebuggerScope.APPLICATION, applicationDebuggers).forEach { fields -> DEBUGGER_EVENT.logState(null, fields) }
        }
    }
}
