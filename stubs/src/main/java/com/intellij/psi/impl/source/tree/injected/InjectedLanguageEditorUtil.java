// Stand-in for the host platform: editors of injected fragments (none here: every editor is top level).
package com.intellij.psi.impl.source.tree.injected;

import com.intellij.openapi.editor.Editor;

public final class InjectedLanguageEditorUtil {
  private InjectedLanguageEditorUtil() {
  }

  public static Editor getTopLevelEditor(Editor editor) {
    return editor;
  }
}
