package org.ixbetec.ide.highlight.multispot

import com.intellij.codeInsight.template.TemplateManagerListener
import com.intellij.codeInsight.template.impl.TemplateState

/**
 * An event listener. Catches new started live templates to update
 * inline hint description.
 */
class MultispotProblemsTemplateManagerListener : TemplateManagerListener {
    /**
     * The hint is processed immediately and then again when this template ends, through the
     * attached editing listener.
     */
    override fun templateStarted(state: TemplateState) {
        processCaretEvent(null, state.editor)
        state.addTemplateStateListener(MultispotProblemsTemplateEditingListener(state.editor))
    }
}
