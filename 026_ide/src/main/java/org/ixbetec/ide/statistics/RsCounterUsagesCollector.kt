package org.ixbetec.ide.statistics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project
import org.ixbetec.ide.highlight.multispot.RsInlineDescriptionAttributes

/** How inline problem descriptions and multispot highlighting are shown. */
class RsCounterUsagesCollector : CounterUsagesCollector() {
    override fun getGroup(): EventLogGroup = GROUP

    companion object {
        private val GROUP = EventLogGroup("rust.counters", 1)
        private const val NO_CODE = "none"
        private val ERROR_CODE = EventFields.String("error_code", emptyList())
        private val ATTRIBUTES = EventFields.String("attributes", RsInlineDescriptionAttributes.entries.map { it.name })
        private val MULTISPOT = EventFields.String("multispot", listOf("true", "false"))
        private val EXTERNAL_LINTER = EventFields.String("external_linter", listOf("true", "false"))
        private val CONNECTION = EventFields.String("connection", listOf("true", "false"))
        private val INLINE_PROBLEM_SHOWN = GROUP.registerEvent("inline.problem.shown", ERROR_CODE, MULTISPOT, ATTRIBUTES)
        private val MULTISPOT_SHOWN = GROUP.registerEvent("multispot.shown", ERROR_CODE, EXTERNAL_LINTER, CONNECTION)
        private val MULTISPOT_HIDDEN = GROUP.registerEvent("multispot.hidden", ERROR_CODE, EXTERNAL_LINTER, CONNECTION)
        private val CONNECTION_HINT_SHOWN = GROUP.registerEvent("multispot.connection.hint.shown")

        fun logInlineProblemShown(project: Project, errorCode: String?, isMultispot: Boolean, attributes: RsInlineDescriptionAttributes) =
            INLINE_PROBLEM_SHOWN.log(errorCode ?: NO_CODE, isMultispot.toString(), attributes.name)

        fun logMultispotHighlightingShown(errorCode: String?, isFromExternalLinter: Boolean, hasConnection: Boolean) =
            MULTISPOT_SHOWN.log(errorCode ?: NO_CODE, isFromExternalLinter.toString(), hasConnection.toString())

        fun logMultispotHighlightingHidden(errorCode: String?, isFromExternalLinter: Boolean, hasConnection: Boolean,
                                           attributes: RsInlineDescriptionAttributes?) =
            MULTISPOT_HIDDEN.log(errorCode ?: NO_CODE, isFromExternalLinter.toString(), hasConnection.toString())

        fun logMultispotHighlightingConnectionHintShown(project: Project) = CONNECTION_HINT_SHOWN.log()
    }
}
