package org.ixbetec.ide.highlight.multispot

import com.intellij.openapi.editor.ex.ErrorStripeEvent
import com.intellij.openapi.editor.ex.ErrorStripeListener
import com.intellij.openapi.project.Project

/**
 * A [org.ixbetec.openapiext.RsPluginDisposable] disposable event handler. Caught marker change events to update the inlay
 * hints
 */
class MultispotProblemsHighlightingErrorStripeListener(
    private val project: Project
) : ErrorStripeListener {
    override fun errorMarkerChanged(e: ErrorStripeEvent) {
        // Skipped while multispot highlighting is being built, so marker changes made by that
        // build do not trigger reprocessing.
        if (with(RsMultispotUtil) { e.editor.isMultispotHighlightingBuilding }) return
        processCaretEvent(project, e.editor)
    }
}
