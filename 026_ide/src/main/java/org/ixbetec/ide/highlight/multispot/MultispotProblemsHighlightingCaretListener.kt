package org.ixbetec.ide.highlight.multispot

import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.project.Project

/**
 * A [org.ixbetec.openapiext.RsPluginDisposable] disposable caret listener. Used to update the inline hints by caret move.
 */
class MultispotProblemsHighlightingCaretListener(
    private val project: Project
) : CaretListener {
    /**
     * Moving, adding or removing a caret all change which spots apply, so each of these recomputes
     * the hint.
     */
    override fun caretPositionChanged(event: CaretEvent) =
        processCaretEvent(project, event.editor)

    override fun caretAdded(event: CaretEvent) =
        processCaretEvent(project, event.editor)

    override fun caretRemoved(event: CaretEvent) =
        processCaretEvent(project, event.editor)
}
