// Stand-in for the host platform.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;

/** A file editor that edits the file's text. */
public interface TextEditor extends FileEditor {
  Editor getEditor();
}
