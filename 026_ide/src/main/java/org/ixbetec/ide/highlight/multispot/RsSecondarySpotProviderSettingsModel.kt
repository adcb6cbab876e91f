/*
 * Builds the settings preview for inline explanations beside secondary spots. The constructor
 * binds the base model to this ID, to bundle texts, and to property references for the explanation
 * toggle and style. addStub marks a moved value and its later use in previewText. It attaches an
 * explanation inlay and, when error descriptions are on, an error-description inlay, then returns
 * everything in one stub.
 */
package org.ixbetec.ide.highlight.multispot

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.util.containers.addIfNotNull
import org.intellij.lang.annotations.Language
import org.ixbetec.RsBundle
import org.ixbetec.ide.settings.RsCodeInsightSettings
import org.ixbetec.ide.settings.RsCodeInsightSettings.InlineHintsStyle.Colored
import org.ixbetec.ide.settings.RsCodeInsightSettings.InlineHintsStyle.Gray
import org.ixbetec.lang.utils.SecondarySpot

@Suppress("DialogTitleCapitalization")
class RsSecondarySpotProviderSettingsModel : RsInlineErrorsProviderSettingsModelBase(
    ID,
    RsBundle.message("settings.rust.inlay.inline.explanation.name"),
    RsBundle.message("settings.rust.inlay.inline.explanation.description"),
    RsCodeInsightSettings.getInstance()::showInlineExplanations,
    RsCodeInsightSettings.getInstance()::inlineExplanationsStyle,
) {

    @Language("Rust")
    override val previewText: String = """
            struct Car;

            fn handle(car: Car) -> Car {
                let another_car = car;
                car
            }
        """.trimIndent()

    override fun addStub(editor: Editor): InlineDescriptionStub {
        val markupModel = editor.markupModel
        // Offsets index the trimmed previewText: 13 is where the fn line begins, and start = 64,
        // end = 67 cover the car in let another_car = car;.
        val highlightOffset = 13
        val start = 51 + highlightOffset
        val end = start + 3

        // The later use of car sits at end + 6 to end + 9, that is 73 to 76, and gets the error
        // colours, while the move site gets the secondary-spot colours.
        val highlighters = listOf(
            markupModel.addRangeHighlighter(SecondarySpot.ATTRIBUTES, start, end, 0, HighlighterTargetArea.EXACT_RANGE),
            markupModel.addRangeHighlighter(CodeInsightColors.ERRORS_ATTRIBUTES, end + 6, end + 9, 0, HighlighterTargetArea.EXACT_RANGE)
        )

        val explanationText = RsBundle.message("explain.move.value.moved.here", 0, 0, 0, 0)
        // The explanation style comes from the combo box's current item, not from saved settings.
        // Any value other than Colored or Gray throws NoWhenBranchMatchedException.
        val attributes = when (uiData.styleComboBox.item) {
            Colored -> RsInlineDescriptionAttributes.SecondarySpot
            Gray -> RsInlineDescriptionAttributes.Default
            else -> throw NoWhenBranchMatchedException()
        }
        val explanationRenderer = RsInlineDescriptionRenderer(explanationText, attributes, true)

        // addTo may return null, hence listOfNotNull; the mutable copy lets the optional error
        // inlay be appended.
        val inlays = listOfNotNull(explanationRenderer.addTo(editor.inlayModel, relatedOffset = start)).toMutableList()

        if (RsCodeInsightSettings.getInstance().showInlineErrorDescriptions) {
            val explanationText = RsBundle.message("inspection.message.use.moved.value")

            // Unlike the explanation, this style is read from saved settings.
            val descriptionAttributes = when (RsCodeInsightSettings.getInstance().inlineErrorDescriptionsStyle) {
                Colored -> RsInlineDescriptionAttributes.Error
                Gray -> RsInlineDescriptionAttributes.Default
            }
            val errorDescriptionRenderer = RsInlineDescriptionRenderer(explanationText, descriptionAttributes, true)
            inlays.addIfNotNull(errorDescriptionRenderer.addTo(editor.inlayModel, relatedOffset = end + 7))
        }

        return InlineDescriptionStub(highlighters, inlays)
    }

    companion object {
        const val ID = "org.ixbetec.ide.highlight.multispot.RsSecondarySpotProviderSettingsModel"
    }
}
