// Stand-in for the host platform.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;

/** An element of a parsed file's tree. */
public interface PsiElement {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  Project getProject();

  PsiElement getParent();

  PsiElement[] getChildren();

  PsiFile getContainingFile();

  /** The element's range in its file. */
  TextRange getTextRange();

  int getStartOffsetInParent();

  int getTextOffset();

  String getText();

  /** The leaf at an offset relative to this element's start, or null. */
  PsiElement findElementAt(int offset);

  boolean isValid();

  /** The element's syntax node; null for an element of no parsed tree. */
  default com.intellij.lang.ASTNode getNode() {
    return null;
  }

  Language getLanguage();

  /** The element this one stands in (the parent, unless it was made elsewhere). */
  /** The first child, or null. */
  default PsiElement getFirstChild() {
    PsiElement[] children = getChildren();
    return children.length == 0 ? null : children[0];
  }

  default PsiElement getContext() {
    return getParent();
  }

  default PsiElement getNavigationElement() {
    return this;
  }

  /** The reference this element makes, or null. */
  default PsiReference getReference() {
    return null;
  }

  /** Where this element can be used from. */
  default com.intellij.psi.search.SearchScope getUseScope() {
    return com.intellij.psi.search.GlobalSearchScope.allScope(getProject());
  }

  /** Whether the other element stands for the same thing as this one. */
  default boolean isEquivalentTo(PsiElement another) {
    return this == another;
  }

  /** The element's icon (flags: visibility, read-only marks). */
  default javax.swing.Icon getIcon(int flags) {
    return null;
  }

  /** The project's parsed files this element belongs to. */
  default PsiManager getManager() {
    return PsiManager.getInstance(getProject());
  }
}
