// Stand-in for the host platform.
package com.intellij.openapi.editor.highlighter;

/** Colors an editor's text by its language's tokens. */
public interface EditorHighlighter {
}
