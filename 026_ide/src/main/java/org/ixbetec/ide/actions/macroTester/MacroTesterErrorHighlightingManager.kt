package org.ixbetec.ide.actions.macroTester

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.markup.HighlighterLayer
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.project.Project

/** Underlines expansion errors in an editor, each with its message as tooltip. */
class MacroTesterErrorHighlightingManager(private val project: Project) {
    private val highlighters = mutableListOf<RangeHighlighter>()

    fun applyErrors(editor: Editor, errors: List<MacroExpansionError>) {
        val length = editor.document.textLength
        for (error in errors) {
            // An error past the end of the text is clamped to it, so it still shows.
            val start = error.range.startOffset.coerceIn(0, length)
            val end = error.range.endOffset.coerceIn(start, length)
            val highlighter = editor.markupModel.addRangeHighlighter(
                CodeInsightColors.ERRORS_ATTRIBUTES, start, end, HighlighterLayer.ERROR, HighlighterTargetArea.EXACT_RANGE
            )
            highlighter.errorStripeTooltip = error.message
            highlighters += highlighter
        }
    }

    fun clearAll() {
        highlighters.forEach { it.dispose() }
        highlighters.clear()
    }
}
