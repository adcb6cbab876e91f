/*
 * Links caret positions across three editors, the macro input, the expansion output and the active
 * macro case pattern, by highlighting the ranges that correspond to the caret in all of them. A
 * caret listener on each editor passes the new offset and its editor source to highlightFrom.
 * highlightFrom first disposes the previous highlighters, then resolves target ranges for the
 * editor that moved. Resolution uses the provider's input-to-output RangeMap, an optional offset
 * mapping between expansion and displayed output, and the input-to-macro-case mappings. The
 * resolved ranges become highlighters kept in one shared list, which the next caret move clears.
 */
package org.ixbetec.ide.actions.macroTester

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.util.TextRange
import com.intellij.psi.util.PsiTreeUtil
import org.ixbetec.lang.core.macros.MappedTextRange
import org.ixbetec.lang.core.macros.RangeMap
import org.ixbetec.lang.core.macros.dstEndOffset
import org.ixbetec.lang.core.macros.srcEndOffset
import org.ixbetec.lang.core.psi.RsMacroBinding
import org.ixbetec.lang.core.psi.RsMacroCase
import org.ixbetec.lang.core.psi.ext.startOffset

/**
 * The three editors receive the highlights, and mappingProvider is read on every caret move, so
 * each resolution uses whatever mappings it holds at that moment.
 */
class MacroTesterCaretHighlightingManager(
    private val inputEditor: Editor,
    private val outputEditor: Editor,
    private val macroCaseEditor: Editor,
    private val mappingProvider: MacroMappingProvider
) {
    /**
     * Holds the highlighters added to all three editors, so a single clear removes every highlight
     * left by the previous caret position.
     */
    private val caretHighlighters = mutableListOf<RangeHighlighter>()

    /**
     * Passing parentDisposable lets IntelliJ remove each listener when that disposable is
     * disposed.
     */
    fun installCaretListeners(parentDisposable: Disposable) {
        val editors = listOf(
            inputEditor to EditorSource.INPUT,
            outputEditor to EditorSource.OUTPUT,
            macroCaseEditor to EditorSource.MACRO_CASE
        )
        editors.forEach { (editor, source) ->
            editor.caretModel.addCaretListener(object : CaretListener {
                override fun caretPositionChanged(e: CaretEvent) {
                    // The logical position comes from the editor that fired the event, so the
                    // offset is converted in that same editor.
                    val offset = editor.logicalPositionToOffset(e.newPosition)
                    this@MacroTesterCaretHighlightingManager.onCaretMoved(source, offset)
                }
            }, parentDisposable)
        }
    }

    fun clearAll() {
        clearHighlighters(caretHighlighters)
    }

    fun highlightFrom(source: EditorSource, offset: Int) {
        // Clearing first keeps highlights from earlier caret positions from piling up.
        clearAll()
        val targets = when (source) {
            EditorSource.INPUT -> resolveHighlightsFromInput(offset)
            EditorSource.OUTPUT -> resolveHighlightsFromOutput(offset)
            EditorSource.MACRO_CASE -> resolveHighlightsFromMacroCase(offset)
        }
        applyHighlights(targets)
    }

    fun onCaretMoved(source: EditorSource, offset: Int) {
        highlightFrom(source, offset)
    }

    private fun clearHighlighters(highlighters: MutableList<RangeHighlighter>) {
        if (highlighters.isEmpty()) return
        // Disposing removes each highlighter from its markup model, and clearing the list
        // afterwards stops it from being disposed a second time.
        highlighters.forEach { it.dispose() }
        highlighters.clear()
    }

    /**
     * Input ranges are the source sides of the mapped ranges that hold the offset. If there are
     * none but a macro case range was found, the whole matching mapping span is used. For example,
     * a mapping with inputOffset 10 and length 4 highlights 10..14 for a caret at 12, but not for
     * a caret at 14, because the span is half-open.
     */
    private fun resolveHighlightsFromInput(inputOffset: Int): HighlightTargets {
        val inputHighlights = mutableListOf<TextRange>()
        val outputHighlights = mutableListOf<TextRange>()

        val rangeMap = mappingProvider.inputToOutputRangeMap
        if (rangeMap != null) {
            collectMappedRanges(
                rangeMap,
                inputOffset,
                outputHighlights,
                inputHighlights
            )
        }

        val macroCaseHighlights = findMacroCaseRangeForInputOffset(inputOffset)
        if (inputHighlights.isEmpty() && macroCaseHighlights.isNotEmpty()) {
            val mapping =
                mappingProvider.inputToMacroCaseMappings?.firstOrNull { inputOffset >= it.inputOffset && inputOffset < it.inputOffset + it.length }
            if (mapping != null) inputHighlights.add(
                TextRange(
                    mapping.inputOffset,
                    mapping.inputOffset + mapping.length
                )
            )
        }

        return HighlightTargets(inputHighlights, outputHighlights, macroCaseHighlights)
    }

    private fun resolveHighlightsFromOutput(outputOffset: Int): HighlightTargets {
        val rangeMap = mappingProvider.inputToOutputRangeMap
            ?: return HighlightTargets()
        val offsetMapping = mappingProvider.offsetMapping
        // Without an offset mapping, the output offset is treated as an expansion offset.
        val expansionOffset = offsetMapping?.reverseTranslateOffset(outputOffset, true) ?: outputOffset
        val srcOffset = rangeMap.mapOffsetFromExpansionToCallBody(expansionOffset) ?: return HighlightTargets()

        val inputHighlights = mutableListOf<TextRange>()
        val outputHighlights = mutableListOf<TextRange>()
        // Mapping forward again from srcOffset highlights every output range that shares that
        // input, not only the one under the caret.
        collectMappedRanges(rangeMap, srcOffset, outputHighlights, inputHighlights)
        // If no input range results, the output and macro case sides are dropped too.
        if (inputHighlights.isEmpty()) return HighlightTargets()

        val macroCaseRanges = findMacroCaseRangeForInputOffset(srcOffset)
        return HighlightTargets(inputHighlights, outputHighlights, macroCaseRanges)
    }

    private fun resolveHighlightsFromMacroCase(macroCaseOffset: Int): HighlightTargets {
        val currentCase = mappingProvider.activeMacroCase ?: return HighlightTargets()
        val patternStartOffset = currentCase.macroPattern.startOffset

        // macroCaseOffset is looked up relative to the pattern, while bindingAbsoluteRange and the
        // mappings' macroCaseOffset use absolute file offsets.
        val element = currentCase.macroPattern.findElementAt(macroCaseOffset) ?: return HighlightTargets()
        // With strict set to true, the element itself is skipped, so only an enclosing binding is
        // returned.
        val bindingPattern = PsiTreeUtil.getParentOfType(element, RsMacroBinding::class.java, true)
            ?: return HighlightTargets()

        val bindingAbsoluteRange = bindingPattern.textRange
        val mappings = mappingProvider.inputToMacroCaseMappings
            ?: return HighlightTargets()
        val targetMappings = mappings.filter { bindingAbsoluteRange.contains(it.macroCaseOffset) }
        if (targetMappings.isEmpty()) return HighlightTargets()

        // The binding is shifted back into pattern-relative offsets. For example, a pattern
        // starting at 100 with a binding at 105..112 gives 5..12.
        val patternRange = toPatternRelativeRange(bindingAbsoluteRange, patternStartOffset)
        val patternHighlights = listOf(patternRange)
        val inputHighlights = mutableListOf<TextRange>()
        val outputHighlights = mutableListOf<TextRange>()
        val rangeMap = mappingProvider.inputToOutputRangeMap

        // Each mapping that falls inside the binding adds its own input and output ranges, so a
        // binding matched several times highlights every occurrence.
        targetMappings.forEach { mapping ->
            if (rangeMap != null) {
                collectMappedRanges(rangeMap, mapping.inputOffset, outputHighlights, inputHighlights)
            }
        }

        return HighlightTargets(inputHighlights, outputHighlights, patternHighlights)
    }

    private fun collectMappedRanges(
        rangeMap: RangeMap,
        inputOffset: Int,
        outputHighlights: MutableList<TextRange>,
        inputHighlights: MutableList<TextRange>? = null
    ) {
        // Each mapped range for the offset adds its source range to the input list and its
        // translated destination range to the output list.
        rangeMap.mapOffsetFromCallBodyToExpansionMappedTextRanges(inputOffset).forEach { expansionRange ->
            inputHighlights?.add(TextRange(expansionRange.srcOffset, expansionRange.srcEndOffset))
            outputHighlights.add(translateToOutputRange(expansionRange))
        }
    }

    /**
     * Both ends go through the offset mapping when one exists; otherwise the expansion offsets are
     * used unchanged.
     */
    private fun translateToOutputRange(expansionRange: MappedTextRange): TextRange {
        val offsetMapping = mappingProvider.offsetMapping
        val dstStart = offsetMapping?.translateOffset(expansionRange.dstOffset, true) ?: expansionRange.dstOffset
        val dstEnd =
            offsetMapping?.translateOffset(expansionRange.dstEndOffset, true) ?: expansionRange.dstEndOffset
        return TextRange(dstStart, dstEnd)
    }

    private fun findMacroCaseRangeForInputOffset(inputOffset: Int): List<TextRange> {
        val currentCase = mappingProvider.activeMacroCase
            ?: return emptyList()
        // Takes the first mapping whose half-open span holds the offset.
        val mapping = mappingProvider.inputToMacroCaseMappings
            ?.firstOrNull { inputOffset >= it.inputOffset && inputOffset < it.inputOffset + it.length }
            ?: return emptyList()
        val element = currentCase.macroPattern.findElementAt(mapping.macroCaseOffset - currentCase.startOffset)
            ?: return emptyList()
        // Using the parent highlights the whole enclosing node rather than only the leaf token.
        val parentPattern = element.parent ?: return emptyList()

        val patternStartOffset = currentCase.macroPattern.startOffset
        // The range is made relative to the pattern start, matching the frame used in
        // resolveHighlightsFromMacroCase.
        return listOf(toPatternRelativeRange(parentPattern.textRange, patternStartOffset))
    }

    private fun toPatternRelativeRange(absoluteRange: TextRange, patternStartOffset: Int): TextRange =
        TextRange(
            absoluteRange.startOffset - patternStartOffset,
            absoluteRange.endOffset - patternStartOffset
        )

    private fun applyHighlights(targets: HighlightTargets) {
        applyHighlightsToEditor(inputEditor, targets.inputRanges)
        applyHighlightsToEditor(outputEditor, targets.outputRanges)
        applyHighlightsToEditor(macroCaseEditor, targets.macroCaseRanges)
    }

    private fun applyHighlightsToEditor(editor: Editor, ranges: List<TextRange>) {
        val docLength = editor.document.textLength
        // Ranges outside the document, or with start after end, are skipped instead of being
        // passed to the markup model.
        ranges.forEach { range ->
            if (range.startOffset < 0 || range.endOffset > docLength || range.startOffset > range.endOffset) {
                return@forEach
            }
            // The trailing empty lambda leaves the attributes as given.
            val highlighter = (editor.markupModel as MarkupModelEx).addRangeHighlighterAndChangeAttributes(
                EditorColors.SEARCH_RESULT_ATTRIBUTES,
                range.startOffset,
                range.endOffset,
                5999,
                HighlighterTargetArea.EXACT_RANGE,
                false
            ) {}
            // Recorded here so the next clearAll disposes it.
            caretHighlighters.add(highlighter)
        }
    }
}
