/*
 * Registers each newly created editor of this project with the project's multispot frontend
 * service, in a write action launched on the given coroutine scope rather than inside the
 * callback.
 */
package org.ixbetec.ide.highlight.multispot

import com.intellij.openapi.application.writeAction
import com.intellij.openapi.editor.event.EditorFactoryEvent
import com.intellij.openapi.editor.event.EditorFactoryListener
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RsMultispotFrontendEditorFactoryListener(
    private val project: Project,
    private val cs: CoroutineScope,
) : EditorFactoryListener {

    override fun editorCreated(event: EditorFactoryEvent) {
        // Editors of other projects, or with no project, are skipped.
        if (event.editor.project != project) return
        cs.launch {
            writeAction {
                RsMultispotFrontendService.getInstance(project).registerEditor(event.editor)
            }
        }
    }
}
