package org.ixbetec.ide.highlight.multispot

import com.intellij.codeInsight.hints.settings.InlayProviderSettingsModel
import com.intellij.codeInsight.hints.settings.InlaySettingsProvider
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import org.ixbetec.lang.RsLanguage

/** Puts the inline warnings and explanations pages among the inlay settings of Rust. */
class RsInlineErrorsSettingsProvider : InlaySettingsProvider {
    override fun createModels(project: Project, language: Language): List<InlayProviderSettingsModel> =
        if (language == RsLanguage) listOf(RsInlineWarningsProviderSettingsModel(), RsSecondarySpotProviderSettingsModel()) else emptyList()

    override fun getSupportedLanguages(project: Project): Collection<Language> = listOf(RsLanguage)
}
