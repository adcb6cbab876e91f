// Stand-in for the host platform: the view (project view, tree) that new files are made in.
package com.intellij.ide;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;

public interface IdeView {
  default void selectElement(PsiElement element) {}

  PsiDirectory[] getDirectories();

  PsiDirectory getOrChooseDirectory();
}
