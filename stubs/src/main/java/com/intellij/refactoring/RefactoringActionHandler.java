// Stand-in for the host platform: what a refactoring action hands its work to.
package com.intellij.refactoring;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public interface RefactoringActionHandler {
  /** Refactors what the context (an editor's caret, a tree's selection) points at. */
  void invoke(Project project, Editor editor, PsiFile file, DataContext dataContext);

  /** Refactors the elements. */
  void invoke(Project project, PsiElement[] elements, DataContext dataContext);
}
