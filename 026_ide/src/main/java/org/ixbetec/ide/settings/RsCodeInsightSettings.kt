package org.ixbetec.ide.settings

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service

/** How the Rust editor shows problems inline: whether each kind of inline text is on, and in which style. */
@Service(Service.Level.APP)
class RsCodeInsightSettings {
    enum class InlineHintsStyle { Colored, Gray }

    var showInlineErrorDescriptions: Boolean = true
    var inlineErrorDescriptionsStyle: InlineHintsStyle = InlineHintsStyle.Colored
    var showInlineWarningDescriptions: Boolean = true
    var inlineWarningDescriptionsStyle: InlineHintsStyle = InlineHintsStyle.Colored
    var showInlineExplanations: Boolean = true
    var inlineExplanationsStyle: InlineHintsStyle = InlineHintsStyle.Colored

    companion object {
        fun getInstance(): RsCodeInsightSettings = service()
    }
}
