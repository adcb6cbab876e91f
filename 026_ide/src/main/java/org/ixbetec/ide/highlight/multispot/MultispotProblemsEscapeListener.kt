/*
 * Intercepts the editor Escape action: a visible multispot hint is hidden, and otherwise the call
 * goes to the wrapped handler, so Escape keeps its usual meaning when no hint is shown.
 */
package org.ixbetec.ide.highlight.multispot

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler

/**
 * Escape action handler. Used to hide an inline hint when Escape is pressed.
 */
class MultispotProblemsEscapeListener(private val originalHandler: EditorActionHandler) : EditorActionHandler() {
    override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext?) {
        val highlighting = with(RsMultispotUtil) { editor.multispotHighlighting }
        // A missing or already hidden highlighting falls through to the wrapped handler, which
        // runs only if it reports itself enabled.
        if (highlighting != null && !highlighting.hidden) {
            highlighting.hide(editor)
        } else if (originalHandler.isEnabled(editor, caret, dataContext)) {
            originalHandler.execute(editor, caret, dataContext)
        }
    }

    /**
     * The action is enabled while a hint is visible even if the wrapped handler is not, so Escape
     * reaches doExecute; a null highlighting compares unequal to false.
     */
    override fun isEnabledForCaret(editor: Editor, caret: Caret, dataContext: DataContext?) =
        with(RsMultispotUtil) { editor.multispotHighlighting }?.hidden == false || originalHandler.isEnabled(editor, caret, dataContext)
}
