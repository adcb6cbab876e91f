package org.ixbetec.ide.actions.macroTester

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.EditorMarkupModel

/** Keeps the status renderer of each macro tester editor and updates what it shows. */
class EditorStatusBarManager {
    private val renderers = LinkedHashMap<Editor, MacroTesterStatusRenderer>()

    fun register(editor: Editor, renderer: MacroTesterStatusRenderer) {
        renderers[editor] = renderer
        (editor.markupModel as EditorMarkupModel).setErrorStripeRenderer(renderer)
    }

    fun updateErrorCount(editor: Editor, count: Int) = update(editor) { it.errorCount = count }

    fun clearStatus(editor: Editor) = update(editor) { it.errorCount = null }

    fun clearAll() {
        for (editor in renderers.keys.toList()) clearStatus(editor)
    }

    private fun update(editor: Editor, change: (MacroTesterStatusRenderer) -> Unit) {
        val renderer = renderers[editor] ?: return
        change(renderer)
        (editor.markupModel as EditorMarkupModel).setErrorStripeRenderer(renderer)
    }
}
