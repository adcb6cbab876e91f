package org.ixbetec.ide.highlight.multispot

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorMouseHoverPopupListener
import com.intellij.ui.popup.AbstractPopup

/**
 * A listener that provides a way to update hint description when rich hint is shown.
 */
class MultispotProblemsEditorMouseHoverPopupListener : EditorMouseHoverPopupListener {
    override fun popupShown(editor: Editor, popup: AbstractPopup, info: HighlightInfo?) {
        // Registered on each shown popup so the hint description is refreshed once the popup
        // closes.
        popup.addListener(MultispotProblemsJBPopupListener(editor))
        processMouseHoverEvent(editor, info)
    }

    /**
     * Only the description is reprocessed here, because the listener was already attached when the
     * popup was first shown.
     */
    override fun popupUpdated(editor: Editor, popup: AbstractPopup, info: HighlightInfo?) {
        processMouseHoverEvent(editor, info)
    }
}
