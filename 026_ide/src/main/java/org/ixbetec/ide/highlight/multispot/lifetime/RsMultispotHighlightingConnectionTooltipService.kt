/*
 * Shows a tooltip while the mouse rests on the question mark of an editor's multispot highlighting
 * connection, and hides it when the mouse leaves. Mouse moves and connection disposals go into a
 * one-slot flow, and one coroutine collects it with collectLatest, so each new event cancels a
 * handler still waiting out the delay. The handler does its UI work on the EDT and reads the
 * question mark bounds from the connection renderer. The shown hint is kept in editor user data,
 * and the hint's own listener clears it when the hint closes.
 */
package org.ixbetec.ide.highlight.multispot.lifetime

import com.intellij.codeInsight.hint.ClientHintManager
import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.hint.HintManagerImpl
import com.intellij.codeInsight.hint.HintUtil
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.EditorSettingsExternalizable
import com.intellij.openapi.project.Project
import com.intellij.ui.LightweightHint
import com.intellij.ui.MouseMovementTracker
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.ui.UIUtil
import java.awt.Point
import java.awt.Rectangle
import java.awt.event.MouseEvent
import java.lang.ref.WeakReference
import javax.swing.SwingUtilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.ixbetec.RsBundle
import org.ixbetec.ide.highlight.multispot.RsMultispotUtil

@Service(Service.Level.PROJECT)
class RsMultispotHighlightingConnectionTooltipService(cs: CoroutineScope) {

    /**
     * Replay of one with DROP_OLDEST means tryEmit never fails or suspends: an event not yet
     * collected is simply replaced by the newer one.
     */
    private val hoverQueue =
        MutableSharedFlow<EditorMouseEvent>(1, 0, BufferOverflow.DROP_OLDEST)

    // collectLatest: handle only the last hovered question mark,
    // cancel currently active handler on each new event
    init {
        cs.launch {
            hoverQueue.collectLatest(::handleEvent)
        }
    }

    fun fireMouseMoved(editor: Editor, mouseEvent: MouseEvent) {
        // Called from mouse listeners; emitting never blocks, so stale moves are dropped rather
        // than queued.
        hoverQueue.tryEmit(EditorMouseEvent.MouseMoved(editor, mouseEvent))
    }

    fun fireConnectionDisposed(editor: Editor) {
        hoverQueue.tryEmit(EditorMouseEvent.ConnectionDisposed(editor))
    }

    private sealed class EditorMouseEvent private constructor(editor: Editor) {
        // The event must not keep a closed editor alive: it holds the editor weakly, a disposed
        // editor reads as null, and handleEvent then ignores the event.
        private val editorRef = WeakReference(editor)
        val editor: Editor?
            get() = editorRef.get()?.takeUnless { it.isDisposed }

        class MouseMoved(editor: Editor, val event: MouseEvent) : EditorMouseEvent(editor) {
            val position: Point = Point(event.x, event.y)
        }

        class ConnectionDisposed(editor: Editor) : EditorMouseEvent(editor)
    }

    private suspend fun handleEvent(event: EditorMouseEvent) {
        // Events whose editor was collected or disposed are ignored.
        val editor = event.editor ?: return

        if (event is EditorMouseEvent.MouseMoved) {
            val project = editor.project ?: return

            withContext(Dispatchers.EDT) {
                if (!UIUtil.isShowing(editor.component)) return@withContext

                // A hint is already up: keep it while the mouse is on the question mark or heading
                // toward the hint's screen rectangle, otherwise hide it. This branch never
                // schedules a new hint.
                if (editor.hintInfo != null) {
                    val info = editor.getQuestionMarkInfo() ?: return@withContext
                    if (info.isMouseOver(event.position)) return@withContext

                    val hintInfo = editor.hintInfo ?: return@withContext
                    // Check that mouse does not move towards hint
                    val areaToCheck = Rectangle(hintInfo.hint.component.locationOnScreen,
                                                hintInfo.hint.size
                    )
                    if (!hintInfo.mouseTracker.isMovingTowards(event.event, areaToCheck)) {
                        hintInfo.hint.hide()
                    }

                    return@withContext
                }

                // A newer event cancels this wait through collectLatest, so the hint appears only
                // if the mouse rests for the whole delay. The bounds are then re-read, because the
                // connection may have changed meanwhile.
                delay(EditorSettingsExternalizable.getInstance().tooltipsDelay)

                val info = editor.getQuestionMarkInfo() ?: return@withContext
                if (!info.isMouseOver(event.position)) return@withContext

                info.positionForTooltip.let { showHint(project, editor, it) }
            }
        } else if (event is EditorMouseEvent.ConnectionDisposed) {
            withContext(Dispatchers.EDT) {
                // Disposal hides any open hint at once, without the delay; the hint listener then
                // clears the stored info.
                editor.hintInfo?.hint?.hide()
            }
        }
    }

    private fun Editor.getQuestionMarkInfo(): RsMultispotConnectionRenderer.QuestionMarkInfo? {
        return with(RsMultispotUtil) { multispotHighlighting }
            ?.connection
            ?.let { RsMultispotConnectionRenderer.getConnectionInfo(this, it) }
            ?.questionMark
    }

    private fun RsMultispotConnectionRenderer.QuestionMarkInfo.isMouseOver(position: Point): Boolean {
        // Bounds are inclusive: with topLeft (10,20) and bottomRight (18,30), point (18,25) is
        // over it and (19,25) is not.
        return topLeft.x <= position.x && position.x <= bottomRight.x &&
                topLeft.y <= position.y && position.y <= bottomRight.y
    }

    private val RsMultispotConnectionRenderer.QuestionMarkInfo.positionForTooltip: Point
        get() = Point(bottomRight.x.toInt(), ((topLeft.y + bottomRight.y) / 2).toInt())

    private fun showHint(project: Project, editor: Editor, position: Point) {
        val component = HintUtil.createInformationLabel(RsBundle.message("lifetime.visualization"))
        val hint = com.intellij.ui.LightweightHint(component)

        // Clearing the info on hide sends the next mouse move down the delayed show path again.
        hint.addHintListener {
            editor.hintInfo = null
        }

        // Position is in content-component coordinates and is converted to the root pane's layered
        // pane, which is where the hint is placed.
        val point = SwingUtilities.convertPoint(editor.contentComponent, position, editor.component.rootPane.layeredPane)

        var constraint: Short = HintManager.RIGHT
        val hintHint = HintManagerImpl.createHintHint(editor, point, hint, constraint, true)
        val hintInfo = hintHint.setShowImmediately(true)

        val timeout = 0
        val hintFlags = 63
        var manager = ClientHintManager.getCurrentInstance()
        manager.showEditorHint(hint, editor, hintInfo, point, hintFlags, timeout, false, null)

        // Stored after showing, so later moves take the hide-check branch; the project is then
        // notified that the question mark was hovered.
        editor.hintInfo = ConnectionHintInfo(hint)
        RsMultispotUtil.fireQuestionMarkHovered(project)
    }

    @get:RequiresEdt
    @set:RequiresEdt
    private var Editor.hintInfo: ConnectionHintInfo? by RsMultispotUtil.RsUserDataProperty("lifetime.HINT_INFO")

    companion object {
        fun getInstance(project: Project): RsMultispotHighlightingConnectionTooltipService = project.service()
    }

    private class ConnectionHintInfo(val hint: LightweightHint) {
        /**
         * Each shown hint gets its own tracker, kept alongside it, for the move-toward check.
         */
        val mouseTracker: MouseMovementTracker = MouseMovementTracker()
    }
}
