/*
 * Builds an action that opens the inlay hint settings for RsLanguage, with the settings model that
 * matches a given inline description kind already picked.
 */
package org.ixbetec.ide.highlight.multispot

import com.intellij.codeInsight.hints.settings.showInlaySettings
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import org.ixbetec.RsBundle
import org.ixbetec.lang.RsLanguage

/**
 * The constructor is private, so instances come only from create, and the id is always one of the
 * four strings below.
 */
private class OpenInlineHintsSettingsAction private constructor(
    private val settingsModelId: String
) : AnAction(RsBundle.message("inline.errors.configure")) {
    override fun actionPerformed(e: AnActionEvent) {
        e.project?.let {
            // The filter lambda selects the model whose id equals the stored string; an event
            // without a project does nothing.
            showInlaySettings(it, RsLanguage) { model ->
                model.id == settingsModelId
            }
        }
    }

    companion object {
        fun create(inlineAttributes: RsInlineDescriptionAttributes): OpenInlineHintsSettingsAction {
            // Maps each description kind to a settings model id; Default reuses the warnings
            // model, so Default and Warning open the same page.
            val settingsModelId = when (inlineAttributes) {
                RsInlineDescriptionAttributes.Error ->
                    "org.ixbetec.ide.highlight.multispot.RsInlineErrorsProviderSettingsModel"
                RsInlineDescriptionAttributes.Warning ->
                    "org.ixbetec.ide.highlight.multispot.RsInlineWarningsProviderSettingsModel"
                RsInlineDescriptionAttributes.SecondarySpot ->
                    "org.ixbetec.ide.highlight.multispot.RsSecondarySpotProviderSettingsModel"
                RsInlineDescriptionAttributes.Default ->
                    "org.ixbetec.ide.highlight.multispot.RsInlineWarningsProviderSettingsModel"
            }
            return OpenInlineHintsSettingsAction(settingsModelId)
        }
    }
}
