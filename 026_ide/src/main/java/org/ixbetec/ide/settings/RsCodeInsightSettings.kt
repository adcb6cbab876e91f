package org.ixbetec.ide.settings

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service

/** How the Rust editor shows problems inline: whether each kind of inline text is on, and in which style. */
@Service(Service.Level.APP)
@State(name = "RsCodeInsightSettings", storages = [Storage("rust.xml")])
class RsCodeInsightSettings : PersistentStateComponent<RsCodeInsightSettings> {
    enum class InlineHintsStyle { Colored, Gray }

    var showInlineErrorDescriptions: Boolean = true
    var inlineErrorDescriptionsStyle: InlineHintsStyle = InlineHintsStyle.Colored
    var showInlineWarningDescriptions: Boolean = true
    var inlineWarningDescriptionsStyle: InlineHintsStyle = InlineHintsStyle.Colored
    var showInlineExplanations: Boolean = true
    var inlineExplanationsStyle: InlineHintsStyle = InlineHintsStyle.Colored

    override fun getState(): RsCodeInsightSettings = this

    override fun loadState(state: RsCodeInsightSettings) {
        showInlineErrorDescriptions = state.showInlineErrorDescriptions
        inlineErrorDescriptionsStyle = state.inlineErrorDescriptionsStyle
        showInlineWarningDescriptions = state.showInlineWarningDescriptions
        inlineWarningDescriptionsStyle = state.inlineWarningDescriptionsStyle
        showInlineExplanations = state.showInlineExplanations
        inlineExplanationsStyle = state.inlineExplanationsStyle
    }

    companion object {
        fun getInstance(): RsCodeInsightSettings = service()
    }
}
