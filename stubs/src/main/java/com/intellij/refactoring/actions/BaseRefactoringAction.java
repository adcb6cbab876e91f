// Stand-in for the host platform: the base of the refactoring actions (only its caret lookup is called).
package com.intellij.refactoring.actions;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public abstract class BaseRefactoringAction {
  /** The file's element at the editor's caret, or just before it when the caret ends a word. */
  public static PsiElement getElementAtCaret(Editor editor, PsiFile file) {
    int offset = editor.getCaretModel().getOffset();
    PsiElement element = file.findElementAt(offset);
    if ((element == null || element.getText().isBlank()) && offset > 0) element = file.findElementAt(offset - 1);
    return element;
  }
}
