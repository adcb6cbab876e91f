// Stand-in for the host platform.
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

/** What a code-insight action (Generate, ...) does in an editor's file. */
public interface CodeInsightActionHandler {
  void invoke(Project project, Editor editor, PsiFile file);

  /** Whether the handler changes the document: it then runs in a write command. */
  default boolean startInWriteAction() {
    return true;
  }
}
