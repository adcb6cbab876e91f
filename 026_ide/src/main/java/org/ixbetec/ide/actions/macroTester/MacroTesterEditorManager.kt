/*
 * Creates and owns the three editors of the macro tester dialog: a read-only viewer for the macro
 * case, an editable input editor and a read-only output viewer. createEditors must run before the
 * setters. updateMacroCaseText and clearOutput return early if their editor is not yet
 * initialized. showOutputPlaceholder, setInputText and setOutputText read the lateinit properties
 * directly and throw if they are called before createEditors. Every document change runs inside a
 * write action. dispose releases each editor that was actually created.
 */
package org.ixbetec.ide.actions.macroTester

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.EditorMarkupModel
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.Nls
import org.ixbetec.ide.actions.macroExpansion.createRustHighlighter

class MacroTesterEditorManager(
    private val project: Project,
    private val initialMacroCaseText: String
) : Disposable {

    lateinit var macroCaseEditor: Editor
        private set

    lateinit var inputEditor: Editor
        private set

    lateinit var outputEditor: Editor
        private set

    fun createEditors() {
        val editorFactory = EditorFactory.getInstance()
        macroCaseEditor = createConfiguredEditor(
            editorFactory,
            project,
            initialText = initialMacroCaseText,
            isReadOnly = true,
            isSingleLine = false
        )

        inputEditor = createConfiguredEditor(editorFactory, project, isReadOnly = false, isSingleLine = false)

        outputEditor = createConfiguredEditor(
            editorFactory,
            project,
            isReadOnly = true,
            isSingleLine = false
        )
    }

    fun updateMacroCaseText(newText: String) {
        if (!::macroCaseEditor.isInitialized) return
        // Skipping identical text avoids a write action and a document change event when the
        // dialog resends the same case.
        if (macroCaseEditor.document.text != newText) {
            ApplicationManager.getApplication().runWriteAction {
                macroCaseEditor.document.setText(newText)
            }
        }
    }

    fun clearOutput() {
        if (!::outputEditor.isInitialized) return
        ApplicationManager.getApplication().runWriteAction {
            outputEditor.document.setText("")
        }
    }

    /**
     * The document is emptied first because an EditorEx placeholder only shows while the document
     * is empty.
     */
    fun showOutputPlaceholder(@Nls text: String) {
        ApplicationManager.getApplication().runWriteAction {
            outputEditor.document.setText("")
        }
        (outputEditor as? EditorEx)?.setPlaceholder(text)
    }

    fun setInputText(text: String) {
        ApplicationManager.getApplication().runWriteAction {
            inputEditor.document.setText(text)
        }
    }

    fun setOutputText(text: String) {
        ApplicationManager.getApplication().runWriteAction {
            outputEditor.document.setText(text)
        }
    }

    /**
     * Editors from EditorFactory must be released explicitly; the initialization checks let
     * dispose run safely even when createEditors never ran.
     */
    override fun dispose() {
        val editorFactory = EditorFactory.getInstance()
        if (::macroCaseEditor.isInitialized) editorFactory.releaseEditor(macroCaseEditor)
        if (::inputEditor.isInitialized) editorFactory.releaseEditor(inputEditor)
        if (::outputEditor.isInitialized) editorFactory.releaseEditor(outputEditor)
    }
}

/**
 * Builds a viewer when isReadOnly is true and an editor otherwise, then configures both the same
 * way: line markers, horizontal scrollbar, soft wraps, Rust syntax highlighting and a visible
 * error stripe.
 */
private fun createConfiguredEditor(
    editorFactory: EditorFactory,
    project: Project,
    initialText: String = "",
    isReadOnly: Boolean = false,
    isSingleLine: Boolean = false,
): Editor {
    val document = editorFactory.createDocument(initialText)
    val editor = if (isReadOnly) editorFactory.createViewer(document, project)
    else editorFactory.createEditor(document, project)

    editor.settings.isLineMarkerAreaShown = true
    (editor as? EditorEx)?.apply {
        // With isSingleLine true the editor switches to one-line mode and hides its vertical
        // scrollbar; each caller in this file passes false.
        isOneLineMode = isSingleLine
        setHorizontalScrollbarVisible(true)
        setVerticalScrollbarVisible(!isSingleLine)
        settings?.isUseSoftWraps = true
        highlighter = createRustHighlighter(project)
    }

    (editor.markupModel as EditorMarkupModel).setErrorStripeVisible(true)

    return editor
}
