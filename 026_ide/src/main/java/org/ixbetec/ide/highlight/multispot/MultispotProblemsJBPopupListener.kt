package org.ixbetec.ide.highlight.multispot

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent

/**
 * A popup listener. Updates current [editor]'s hint description when the popup is closed
 */
class MultispotProblemsJBPopupListener(
    private val editor: Editor
) : JBPopupListener {
    /**
     * Once the popup closes, the hint description is recomputed without a project.
     */
    override fun onClosed(event: LightweightWindowEvent) =
        processCaretEvent(null, editor)
}
