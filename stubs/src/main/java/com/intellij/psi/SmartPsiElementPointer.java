// Stand-in for the host platform.
package com.intellij.psi;

public interface SmartPsiElementPointer<E extends PsiElement> {
  E getElement();

  PsiFile getContainingFile();
}
