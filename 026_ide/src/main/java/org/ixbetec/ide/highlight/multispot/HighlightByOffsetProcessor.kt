package org.ixbetec.ide.highlight.multispot

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

/**
 * Picks, among the highlights at an offset, the one multispot highlighting is about: the most severe, and among
 * equally severe ones the narrowest.
 */
class HighlightByOffsetProcessor(private val project: Project, private val editor: Editor) {
    var result: HighlightInfo? = null
        private set

    fun process(info: HighlightInfo) {
        val current = result
        if (current == null) {
            result = info
            return
        }
        val bySeverity = info.severity.compareTo(current.severity)
        if (bySeverity > 0 || bySeverity == 0 && length(info) < length(current)) result = info
    }

    private fun length(info: HighlightInfo): Int {
        val highlighter = info.highlighter
        return if (highlighter != null && highlighter.isValid) highlighter.endOffset - highlighter.startOffset else info.endOffset - info.startOffset
    }
}
