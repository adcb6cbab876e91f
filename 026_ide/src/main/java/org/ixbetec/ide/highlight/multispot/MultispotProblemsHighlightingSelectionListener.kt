package org.ixbetec.ide.highlight.multispot

import com.intellij.openapi.editor.event.SelectionEvent
import com.intellij.openapi.editor.event.SelectionListener
import com.intellij.openapi.project.Project

/**
 * A [org.ixbetec.openapiext.RsPluginDisposable] disposable editor listener. Caught selection events to update the inlay
 * hints
 */
class MultispotProblemsHighlightingSelectionListener(
    private val project: Project
) : SelectionListener {
    /**
     * A selection change can change the relevant spot, so the hint is recomputed.
     */
    override fun selectionChanged(e: SelectionEvent) =
        processCaretEvent(project, e.editor)
}
