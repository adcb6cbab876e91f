package org.ixbetec.ide.actions.macroTester

import com.intellij.openapi.util.TextRange
import kotlinx.serialization.Serializable

/**
 * Class that maps offsets between two texts with replacements.
 *
 * @param replacements List of replacements that were made in the new text.
 */
@Serializable
class OffsetMapper(
    private val replacements: MutableList<Replacement> = mutableListOf()
) : OffsetMapping {

    fun addReplacement(originalOffset: Int, originalLength: Int, newLength: Int, skippable: Boolean = false) {
        replacements.add(Replacement(originalOffset, originalLength, newLength, skippable))
    }

    /**
     * Translates an offset from the original text to the new text.
     */
    override fun translateOffset(originalOffset: Int, skipSkippable: Boolean): Int {
        var delta = 0
        // Order of replacements does not matter here: each shift is summed only when it starts
        // strictly before the offset. E.g. replacing 3 chars at 2 with 5 moves offset 10 to 12,
        // but offset 2 stays 2.
        for ((offset, originalLen, newLen, skippable) in replacements) {
            if (skipSkippable && skippable) continue
            if (offset >= originalOffset) continue
            delta += newLen - originalLen
        }
        return originalOffset + delta
    }

    /**
     * Translates an offset from the new text to the original text.
     */
    override fun reverseTranslateOffset(translatedOffset: Int, skipSkippable: Boolean): Int {
        var delta = 0
        // Sorting is required because delta accumulates in text order and the loop stops at the
        // first replacement not fully before the target.
        for ((offset, originalLen, newLen, skippable) in replacements.sortedBy { it.originalOffset }) {
            if (skipSkippable && skippable) continue
            val adjustedOffset = offset + delta
            // An offset inside or before a replacement's new text stops the walk, so it maps back
            // by earlier shifts only.
            if (adjustedOffset + newLen > translatedOffset) break
            delta += newLen - originalLen
        }
        return translatedOffset - delta
    }

    /**
     * Translates a range from the original text to the new text.
     */
    override fun translateRange(range: TextRange): TextRange {
        // Both ends use the non-skipping default, so skippable replacements always shift ranges.
        val startOffset = translateOffset(range.startOffset)
        val endOffset = translateOffset(range.endOffset)
        return TextRange(startOffset, endOffset)
    }

    @Serializable
    data class Replacement(
        val originalOffset: Int,
        val originalLength: Int,
        val newLength: Int,
        val skippable: Boolean = false,
    )
}
