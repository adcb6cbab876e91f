package org.ixbetec.ide.statistics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project
import org.ixbetec.lang.core.macros.MacroExpansionContext

/** What users do in the macro tester. */
class RsMacroTesterUsageCollector : CounterUsagesCollector() {
    override fun getGroup(): EventLogGroup = GROUP

    enum class MacroCaseOption { AUTO, SPECIFIC_CASE }

    companion object {
        private val GROUP = EventLogGroup("rust.macro.tester", 1)
        private val CONTEXT = EventFields.String("context", MacroExpansionContext.entries.map { it.name })
        private val CASE = EventFields.String("case", MacroCaseOption.entries.map { it.name })
        private val CONTEXT_CHANGED = GROUP.registerEvent("context.changed", CONTEXT)
        private val CASE_CHANGED = GROUP.registerEvent("case.changed", CASE)
        private val RESTORE_CLICKED = GROUP.registerEvent("restore.clicked")
        private val EXAMPLE_CLICKED = GROUP.registerEvent("example.clicked")
        private val REEXPANDING_REQUESTED = GROUP.registerEvent("reexpanding.requested")

        fun logContextChanged(project: Project, context: MacroExpansionContext) = CONTEXT_CHANGED.log(context.name)

        fun logCaseChanged(project: Project, option: MacroCaseOption) = CASE_CHANGED.log(option.name)

        fun logRestoreButtonClicked(project: Project) = RESTORE_CLICKED.log()

        fun logExampleButtonClicked(project: Project) = EXAMPLE_CLICKED.log()

        fun logMacroReexpandingRequested(project: Project) = REEXPANDING_REQUESTED.log()
    }
}
