/*
 * Handles switching between editor tabs by reprocessing hints for both text editors involved, and
 * ignores editors that are not text editors.
 */
package org.ixbetec.ide.highlight.multispot

import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.util.asSafely

/**
 * A listener of file editor selection changes
 */
class MultispotProblemsFileEditorManagerListener : FileEditorManagerListener {
    override fun selectionChanged(event: FileEditorManagerEvent) {
        // The old editor is processed first, with the extra true flag, then the new one with the
        // default.
        event.oldEditor?.asSafely<TextEditor>()?.let { processCaretEvent(null, it.editor, true) }
        event.newEditor?.asSafely<TextEditor>()?.let { processCaretEvent(null, it.editor) }
    }
}
