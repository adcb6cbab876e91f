/*
 * Settings model for inline warning descriptions, which passes the on/off and style properties of
 * RsCodeInsightSettings and the bundle texts to the shared base. Its preview does not come from
 * real analysis. addStub marks the preview by hand with a warning highlighter and an inlay whose
 * look follows the style currently chosen in the combo box.
 */
package org.ixbetec.ide.highlight.multispot

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import org.intellij.lang.annotations.Language
import org.ixbetec.RsBundle
import org.ixbetec.ide.settings.RsCodeInsightSettings

class RsInlineWarningsProviderSettingsModel : RsInlineErrorsProviderSettingsModelBase(
    ID,
    RsBundle.message("settings.rust.inlay.inline.warnings.name"),
    RsBundle.message("settings.rust.inlay.inline.warnings.description"),
    RsCodeInsightSettings.getInstance()::showInlineWarningDescriptions,
    RsCodeInsightSettings.getInstance()::inlineWarningDescriptionsStyle,
    RsBundle.message("settings.rust.inlay.inline.warnings.note"),
) {

    /**
     * The fixed offsets in addStub depend on this exact text. After trimIndent, the second line
     * starts at offset 12, so "true" spans offsets 19 to 23.
     */
    @Language("Rust")
    override val previewText: String = """
fn main() {
    if true {}
}
    """.trimIndent()

    override fun addStub(editor: Editor): InlineDescriptionStub {
        val condition = editor.markupModel.addRangeHighlighter(
            CodeInsightColors.WARNINGS_ATTRIBUTES, 19, 23,
            0, HighlighterTargetArea.EXACT_RANGE
        )
        // The inlay sits at offset 19, just before "true", in front of the highlighted condition.
        val conditionInlay = RsInlineDescriptionRenderer(
            RsBundle.message("inspection.message.condition.always", "true"),
            when (uiData.styleComboBox.item) {
                RsCodeInsightSettings.InlineHintsStyle.Colored -> RsInlineDescriptionAttributes.Warning
                RsCodeInsightSettings.InlineHintsStyle.Gray -> RsInlineDescriptionAttributes.Default
            },
            true
        ).addTo(editor.inlayModel, 19)

        // listOfNotNull drops the inlay from the stub when addTo yields null.
        return InlineDescriptionStub(listOf(condition), listOfNotNull(conditionInlay))
    }

    companion object {
        const val ID: String = "org.ixbetec.ide.highlight.multispot.RsInlineWarningsProviderSettingsModel"
    }
}
