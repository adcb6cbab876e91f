/*
 * Runs when a project opens and connects the multispot hint listeners to the editor subsystem.
 * Caret, error stripe, selection, document and focus events from all editors arrive through the
 * event multicaster. Per-editor listeners are attached on the EDT, both to editors already open
 * and, through a factory listener, to editors created later. Each registration is tied to the
 * plugin's project disposable, so all of them are removed when it is disposed.
 */
package org.ixbetec.ide.highlight.multispot

import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.ex.EditorEventMulticasterEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.ixbetec.openapiext.RsPluginDisposable

class RsHighlightMultispotProblemsActivity : ProjectActivity {

    override suspend fun execute(project: Project) {
        val disposable = RsPluginDisposable.getInstance(project)

        val editorFactory = EditorFactory.getInstance()
        // If the cast fails, the five multicaster listeners are skipped, but per-editor
        // registration below still happens.
        val multicaster = editorFactory.eventMulticaster as? EditorEventMulticasterEx
        if (multicaster != null) {
            multicaster.addCaretListener(MultispotProblemsHighlightingCaretListener(project), disposable)
            multicaster.addErrorStripeListener(MultispotProblemsHighlightingErrorStripeListener(project), disposable)
            multicaster.addSelectionListener(MultispotProblemsHighlightingSelectionListener(project), disposable)
            multicaster.addDocumentListener(MultispotProblemsDocumentListener(project, editorFactory), disposable)
            multicaster.addFocusChangeListener(MultispotProblemsFocusChangeListener(project), disposable)
        }

        // Existing editors are handled before the factory listener is added, both on the EDT.
        withContext(Dispatchers.EDT) {
            // 1. Register listeners for the currently opened editors
            editorFactory.editorList.forEach { registerListenersForNewEditor(project, it) }
            // 2. Register a listener for newly opened editors
            val editorFactoryListener = MultispotProblemsEditorFactoryListener(project)
            editorFactory.addEditorFactoryListener(editorFactoryListener, disposable)
        }
    }
}
