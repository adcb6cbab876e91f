// Stand-in for the host platform.
package com.intellij.ui;

import com.intellij.openapi.editor.ex.EditorEx;

/** Sets up the editor of an editor text field when it is made. */
public interface EditorSettingsProvider {
  void customizeSettings(EditorEx editor);
}
