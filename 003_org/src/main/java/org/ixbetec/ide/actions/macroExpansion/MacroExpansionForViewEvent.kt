/*
 * Wraps either a macro expansion or the error from fetching one, together with the editor's id, in
 * a serializable event that the factory methods build from an Editor.
 */
package org.ixbetec.ide.actions.macroExpansion

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorId
import com.intellij.openapi.editor.impl.editorIdOrNull
import kotlinx.serialization.Serializable
import org.ixbetec.lang.core.macros.errors.GetMacroExpansionError

@Serializable
data class MacroExpansionForViewEvent(
    val editorId: EditorId,
    val result: MacroExpansionForViewResult,
) {
    companion object {
        fun create(editor: Editor, expansion: MacroExpansionViewDetails): MacroExpansionForViewEvent? {
            // If the editor has no id, no event is built and the caller gets null.
            val editorId = editor.editorIdOrNull() ?: return null
            return MacroExpansionForViewEvent(editorId, MacroExpansionForViewResult.Expansion(expansion))
        }

        /**
         * Follows the same null rule as the expansion factory, but wraps the error variant
         * instead.
         */
        fun create(editor: Editor, error: GetMacroExpansionError): MacroExpansionForViewEvent? {
            val editorId = editor.editorIdOrNull() ?: return null
            return MacroExpansionForViewEvent(editorId, MacroExpansionForViewResult.Error(error))
        }
    }
}
