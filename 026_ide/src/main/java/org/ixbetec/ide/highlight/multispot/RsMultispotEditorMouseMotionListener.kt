/*
 * Forwards mouse movement over an editor's content area to the project's
 * RsMultispotHighlightingConnectionTooltipService. register attaches the listener and ties its
 * removal to the editor's disposal.
 */
package org.ixbetec.ide.highlight.multispot

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.util.Disposer
import java.awt.event.MouseEvent
import java.awt.event.MouseMotionListener
import org.ixbetec.ide.highlight.multispot.lifetime.RsMultispotHighlightingConnectionTooltipService

class RsMultispotEditorMouseMotionListener(
    private val editor: Editor
) : MouseMotionListener {
    fun register() {
        val disposable = Disposer.newDisposable()
        // Tying the disposable to the editor means the listener is removed when the editor is
        // disposed.
        EditorUtil.disposeWithEditor(editor, disposable)
        editor.contentComponent.addMouseMotionListener(this)
        Disposer.register(disposable) {
            editor.contentComponent.removeMouseMotionListener(this)
        }
    }

    /**
     * Drags are ignored; only plain moves are forwarded.
     */
    override fun mouseDragged(e: MouseEvent) {}

    override fun mouseMoved(e: MouseEvent) {
        // Moves in editors without a project are ignored.
        val project = editor.project ?: return
        RsMultispotHighlightingConnectionTooltipService.getInstance(project).fireMouseMoved(editor, e)
    }

}
