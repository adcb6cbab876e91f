package org.ixbetec.ide.highlight.multispot

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.FocusChangeListener
import com.intellij.openapi.project.Project
import java.awt.event.FocusEvent

/**
 * A listener to capture focus change events. To hide the inline hint when focus is lost from editor.
 */
class MultispotProblemsFocusChangeListener(
    private val project: Project
) : FocusChangeListener {
    /**
     * Regaining focus recomputes the hint for the current caret position.
     */
    override fun focusGained(editor: Editor) {
        processCaretEvent(project, editor)
    }

    override fun focusLost(editor: Editor, event: FocusEvent) {
        // A null opposite component means focus left for something outside the known components,
        // and that case is ignored.
        val oppositeComponent = event.oppositeComponent ?: return

        processFocusLostEvent(project, editor, oppositeComponent)
    }
}
