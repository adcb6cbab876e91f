package org.ixbetec.ide.highlight.multispot

import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateEditingAdapter
import com.intellij.openapi.editor.Editor

/**
 * A template editing listener. Used to update the inline hint when a live template is finished or cancelled.
 */
class MultispotProblemsTemplateEditingListener(
    private val editor: Editor
) : TemplateEditingAdapter() {
    /**
     * Both finishing and cancelling a template recompute the hint, whether or not it was broken
     * off.
     */
    override fun templateFinished(template: Template, brokenOff: Boolean) =
        processCaretEvent(null, editor)

    override fun templateCancelled(template: Template?) =
        processCaretEvent(null, editor)
}
