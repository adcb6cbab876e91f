package org.ixbetec.common

import com.intellij.openapi.util.TextRange
import com.intellij.psi.SmartPsiFileRange
import com.intellij.rustrover.common.icons.RustroverCommonIcons
import com.intellij.ui.IconManager
import kotlinx.serialization.json.Json
import org.ixbetec.ide.actions.macroTester.CompositeOffsetMapping
import org.ixbetec.ide.actions.macroTester.ExpansionComputationResult
import org.ixbetec.ide.actions.macroTester.InputToMacroCaseOffset
import org.ixbetec.ide.actions.macroTester.MacroExpansionError
import org.ixbetec.ide.actions.macroTester.MacroTesterControllerId
import org.ixbetec.ide.actions.macroTester.MacroTesterTriggerEvent
import org.ixbetec.ide.actions.macroTester.OffsetMapper
import org.ixbetec.ide.actions.macroTester.OffsetMapping
import org.ixbetec.ide.actions.macroTester.compose
import org.ixbetec.ide.actions.macroTester.composeIfPresent
import org.ixbetec.ide.highlight.multispot.RsMultispotDataModel
import org.ixbetec.lang.core.macros.MacroExpansionContext
import org.ixbetec.lang.core.macros.MappedTextRange
import org.ixbetec.lang.core.macros.RangeMap
import org.ixbetec.lang.utils.RsProblemGroup
import org.ixbetec.lang.utils.SecondarySpot
import org.ixbetec.lang.utils.SecondarySpotConnection
import org.ixbetec.lang.utils.SecondarySpotPointersData
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class RsSharedModelTest {
    /** "ab__cd" from "abcd": two characters inserted at 2. */
    private fun insertion() = OffsetMapper().apply { addReplacement(2, 0, 2) }

    @Test
    fun `offsets map through two texts and back, composed in order`() {
        val first = insertion()
        // A second pass removes the first character.
        val second = OffsetMapper().apply { addReplacement(0, 1, 0) }
        val composed = first.compose(second)
        assertEquals(5, composed.translateOffset(4))
        assertEquals(4, composed.reverseTranslateOffset(5))
        assertEquals(TextRange(1, 5), composed.translateRange(TextRange(2, 4)))
        // Swapped, the removal comes first and the insertion no longer lies before the range's end.
        assertEquals(TextRange(0, 4), composed.translateRange(TextRange(1, 3)))
        assertEquals(TextRange(0, 2), second.compose(first).translateRange(TextRange(1, 3)))
        assertSame(first, first.composeIfPresent(null))
    }

    @Test
    fun `an offset at or inside a replacement keeps to the earlier shifts`() {
        val mapper = OffsetMapper().apply {
            addReplacement(10, 3, 5)
            addReplacement(2, 1, 0, skippable = true)
        }
        // Only replacements starting strictly before the offset count.
        assertEquals(2, mapper.translateOffset(2))
        assertEquals(10 - 1, mapper.translateOffset(10))
        assertEquals(20 + 2 - 1, mapper.translateOffset(20))
        assertEquals(20 + 2, mapper.translateOffset(20, skipSkippable = true))
        // Replacements added out of order are walked in text order on the way back.
        assertEquals(20, mapper.reverseTranslateOffset(21))
        // 11 lies in the new text of the replacement at 10 (9..14 after the earlier removal).
        assertEquals(12, mapper.reverseTranslateOffset(11))
        assertEquals(1, mapper.reverseTranslateOffset(1))
    }

    @Test
    fun `macro tester payloads survive serialization`() {
        val success = ExpansionComputationResult.Success(
            formattedText = "[1 * 1]",
            translatedErrors = listOf(MacroExpansionError(TextRange(1, 2), "bad")),
            rangeMap = RangeMap(listOf(MappedTextRange(0, 1, 1))),
            composedMapping = CompositeOffsetMapping(insertion(), OffsetMapper()),
            inputToMacroCaseMappings = listOf(InputToMacroCaseOffset(0, 5, 1)),
            suggestedContext = MacroExpansionContext.EXPR,
            autoMatchedCaseId = 0,
            macroCaseText = "(\$x:expr)",
        )
        val back = Json.decodeFromString<ExpansionComputationResult>(Json.encodeToString<ExpansionComputationResult>(success)) as ExpansionComputationResult.Success
        assertEquals(success.copy(composedMapping = null), back.copy(composedMapping = null))
        assertEquals(6, back.composedMapping!!.translateOffset(4))
        assertEquals(listOf(MappedTextRange(0, 1, 1)), back.rangeMap.mapOffsetFromCallBodyToExpansionMappedTextRanges(0))
        assertEquals(0, back.rangeMap.mapOffsetFromExpansionToCallBody(1))
        assertNull(back.rangeMap.mapOffsetFromExpansionToCallBody(0))

        val error: ExpansionComputationResult = ExpansionComputationResult.Error(null, null, null)
        assertEquals(error, Json.decodeFromString<ExpansionComputationResult>(Json.encodeToString(error)))
        val trigger = MacroTesterTriggerEvent("macro_rules! m { () => {} }", MacroTesterControllerId(3), null, MacroExpansionContext.ITEM, "x")
        assertEquals(trigger, Json.decodeFromString<MacroTesterTriggerEvent>(Json.encodeToString(trigger)))
    }

    @Test
    fun `problem groups convert between live and serialized form`() {
        val spot = SecondarySpot.Pointer.TextRangeBased(range(4, 7), "moved here")
        val live = RsProblemGroup("use of moved value", SecondarySpotPointersData("moves", listOf(spot), SecondarySpotConnection(spot, spot)),
            RsProblemGroup.ExternalLinterState(isDuplicate = false), "E0382")

        val serialized = RsMultispotDataModel.serialized(7, RsMultispotDataModel.DocumentVersion(1, 2), RsProblemGroup.Model.from(live))
        val model = (Json.decodeFromString<RsMultispotDataModel>(Json.encodeToString(serialized)).problemGroup as RsMultispotDataModel.ProblemGroup.Serialized).model
        val upcast = model.upcast(object : RsProblemGroup.ModelRangeUpcaster {
            override fun upcast(range: TextRange): SmartPsiFileRange = range(range.startOffset + 1, range.endOffset + 1)
        })
        val upcastSpot = upcast.secondarySpots!!.spots.single() as SecondarySpot.Pointer.TextRangeBased
        assertEquals(TextRange(5, 8), upcastSpot.textRange!!.range)
        assertEquals("moved here", upcastSpot.shortText)
        assertEquals(true, upcast.isFromExternalLinter)

        // A live group sent directly comes back with its texts but without locations.
        val direct = Json.decodeFromString<RsMultispotDataModel>(Json.encodeToString(RsMultispotDataModel.direct(9, live)))
        val group = (direct.problemGroup as RsMultispotDataModel.ProblemGroup.Direct).problemGroup
        assertEquals(9, direct.rangeMarkerId)
        assertEquals("use of moved value", group.inlineDescription)
        assertEquals("E0382", group.errorCode)
        assertNull((group.secondarySpots!!.spots.single() as SecondarySpot.Pointer.TextRangeBased).textRange)
    }

    private fun range(start: Int, end: Int) = object : SmartPsiFileRange {
        override fun getRange() = TextRange(start, end)
        override fun getElement() = null
        override fun getContainingFile() = null
    }

    @Test
    fun `icons load through the icon manager, the new UI path where one is given`() {
        assertEquals(true, IconManager.isNewUI())
        // RustMain is declared new UI path first: the new UI shows the shared RustFile artwork.
        assertEquals("icons/expui/rustFile.svg", (RustroverCommonIcons.RustMain as IconManager.ResourceIcon).path)
        assertEquals("icons/gear.svg", (RustroverCommonIcons.Gear as IconManager.ResourceIcon).path)
        assertEquals(20, RustroverCommonIcons.Expui.Rust_20x20.iconWidth)
    }
}
