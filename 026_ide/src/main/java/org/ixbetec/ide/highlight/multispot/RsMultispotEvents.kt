package org.ixbetec.ide.highlight.multispot

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.event.EditorFactoryEvent
import com.intellij.openapi.editor.event.EditorFactoryListener
import com.intellij.openapi.project.Project
import java.awt.Component

/** Queues a caret event of the editor; without a project, the editor's own project is used. */
fun processCaretEvent(project: Project?, editor: Editor, forceRemoveHighlighting: Boolean = false) {
    val queue = if (project != null) RsInlineHighlightingQueue.getOrCreate(project, editor) else RsInlineHighlightingQueue.getOrCreate(editor)
    queue?.scheduleCaretEventProcessing(forceRemoveHighlighting)
}

/** Queues a hover over a highlight; a popup with no highlight changes nothing. */
fun processMouseHoverEvent(editor: Editor, info: HighlightInfo?) {
    if (info == null) return
    RsInlineHighlightingQueue.getOrCreate(editor)?.scheduleMouseHoverEventProcessing(info)
}

fun processFocusLostEvent(project: Project, editor: Editor, currentFocus: Component) {
    RsInlineHighlightingQueue.getOrCreate(project, editor)?.scheduleFocusLostEventProcessing(currentFocus)
}

/** Listens to the mouse over an editor of the project, for the connection hint. */
fun registerListenersForNewEditor(project: Project, editor: Editor) {
    if (editor.project != project) return
    RsMultispotEditorMouseMotionListener(editor).register()
}

/** Registers the editor listeners on each editor of the project made from now on. */
class MultispotProblemsEditorFactoryListener(private val project: Project) : EditorFactoryListener {
    override fun editorCreated(event: EditorFactoryEvent) = registerListenersForNewEditor(project, event.editor)
}

/** Notes when the text of an editor of the project changed, so that highlighting waits for a pause in typing. */
class MultispotProblemsDocumentListener(
    private val project: Project,
    private val editorFactory: EditorFactory,
) : DocumentListener {
    override fun documentChanged(event: DocumentEvent) {
        for (editor in editorFactory.editorList) {
            if (editor.document == event.document && editor.project == project) RsMultispotUtil.setDocumentChangedTime(editor)
        }
    }
}
