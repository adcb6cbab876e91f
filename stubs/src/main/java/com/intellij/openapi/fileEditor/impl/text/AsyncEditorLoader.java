// Stand-in for the host platform.
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.openapi.editor.Editor;

/** The host loads an editor's text before it hands the editor out, so every editor it has made is loaded. */
public final class AsyncEditorLoader {
  private AsyncEditorLoader() {}

  public static boolean isEditorLoaded(Editor editor) {
    return editor.getDocument() != null;
  }
}
