/*
 * Chains two offset mappings: offsets and ranges pass through first, then second, and reverse
 * translation runs the other way round, second then first. The skipSkippable flag is passed
 * unchanged to both steps.
 */
package org.ixbetec.ide.actions.macroTester

import com.intellij.openapi.util.TextRange
import kotlinx.serialization.Serializable

/** An [OffsetMapping] composed of two other mappings */
@Serializable
class CompositeOffsetMapping(
    private val first: OffsetMapping,
    private val second: OffsetMapping
) : OffsetMapping {
    override fun translateOffset(originalOffset: Int, skipSkippable: Boolean): Int {
        val temp = first.translateOffset(originalOffset, skipSkippable)
        return second.translateOffset(temp, skipSkippable)
    }

    /**
     * Undoing in the opposite order is needed so that each mapping reverses its own output.
     */
    override fun reverseTranslateOffset(translatedOffset: Int, skipSkippable: Boolean): Int {
        val temp = second.reverseTranslateOffset(translatedOffset, skipSkippable)
        return first.reverseTranslateOffset(temp, skipSkippable)
    }

    override fun translateRange(range: TextRange): TextRange {
        return second.translateRange(first.translateRange(range))
    }
}
