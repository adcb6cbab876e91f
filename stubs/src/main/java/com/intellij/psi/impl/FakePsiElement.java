// Stand-in for the host platform: a PSI element that is not in any file (a node of a view, a wrapper).
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public abstract class FakePsiElement extends UserDataHolderBase implements PsiElement, com.intellij.navigation.ItemPresentation {
  @Override
  public Project getProject() {
    PsiElement parent = getParent();
    return parent == null ? null : parent.getProject();
  }

  @Override
  public PsiElement[] getChildren() {
    return PsiElement.EMPTY_ARRAY;
  }

  @Override
  public PsiFile getContainingFile() {
    return null;
  }

  @Override
  public TextRange getTextRange() {
    return null;
  }

  @Override
  public int getStartOffsetInParent() {
    return 0;
  }

  @Override
  public int getTextOffset() {
    return 0;
  }

  @Override
  public String getText() {
    return null;
  }

  @Override
  public PsiElement findElementAt(int offset) {
    return null;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  public String getName() {
    return getPresentableText();
  }

  @Override
  public String getPresentableText() {
    return null;
  }

  @Override
  public javax.swing.Icon getIcon(boolean open) {
    return null;
  }

  /** Of no language: the element is in no file. */
  @Override
  public com.intellij.lang.Language getLanguage() {
    return com.intellij.lang.Language.ANY;
  }

  public com.intellij.psi.PsiManager getManager() {
    return com.intellij.psi.PsiManager.getInstance(getProject());
  }

  public com.intellij.navigation.ItemPresentation getPresentation() {
    return this;
  }
}
