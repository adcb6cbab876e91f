package org.ixbetec.ide.actions.macroExpansion

import com.intellij.openapi.editor.highlighter.EditorHighlighter
import com.intellij.openapi.project.Project
import org.ixbetec.lang.RsLanguage
import org.ixbetec.lang.core.psi.RsLexer
import org.ixbetec.lang.core.psi.RsToken

/** Colors Rust text by its tokens. */
class RsEditorHighlighter(val project: Project) : EditorHighlighter {
    val language = RsLanguage

    fun tokens(text: CharSequence): List<RsToken> = RsLexer.tokenize(text)
}

fun createRustHighlighter(project: Project): EditorHighlighter = RsEditorHighlighter(project)
