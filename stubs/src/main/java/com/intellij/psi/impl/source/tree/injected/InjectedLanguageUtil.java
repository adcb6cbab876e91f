// Stand-in for the host platform: injected languages (the stand-in injects none).
package com.intellij.psi.impl.source.tree.injected;

import com.intellij.injected.editor.DocumentWindow;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class InjectedLanguageUtil {
  private InjectedLanguageUtil() {}

  /** The injected document the element is in, or null: no element is injected here. */
  public static DocumentWindow getDocumentWindow(PsiElement element) {
    return null;
  }

  /** The editor of the injected file: without injections, the host editor itself. */
  public static Editor getInjectedEditorForInjectedFile(Editor hostEditor, PsiFile injectedFile) {
    return hostEditor;
  }
}
