// Stand-in for the host platform: an editor over an injected language's document.
package com.intellij.injected.editor;

import com.intellij.openapi.editor.Editor;

public interface EditorWindow extends Editor {
  boolean isValid();

  Editor getDelegate();
}
