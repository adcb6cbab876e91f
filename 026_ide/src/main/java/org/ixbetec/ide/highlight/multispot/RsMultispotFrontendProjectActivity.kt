/*
 * Registers the project's already open editors with the multispot frontend service, then
 * subscribes a listener so that editors created later get registered too, all within one write
 * action.
 */
package org.ixbetec.ide.highlight.multispot

import com.intellij.openapi.application.writeAction
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import kotlinx.coroutines.CoroutineScope
import org.ixbetec.openapiext.RsPluginDisposable

class RsMultispotFrontendProjectActivity(private val cs: CoroutineScope) : ProjectActivity {
    override suspend fun execute(project: Project) {
        val disposable = RsPluginDisposable.getInstance(project)
        val editorFactory = EditorFactory.getInstance()
        writeAction {
            for (editor in editorFactory.editorList) {
                if (editor.project == project) {
                    RsMultispotFrontendService.getInstance(project).registerEditor(editor)
                }
            }
            // Subscribed only after the scan; passing the plugin disposable removes the listener
            // when that disposable is disposed.
            editorFactory.addEditorFactoryListener(RsMultispotFrontendEditorFactoryListener(project, cs), disposable)
        }
    }
}
