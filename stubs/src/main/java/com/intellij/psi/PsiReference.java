// Stand-in for the host platform.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

/** A reference from a range of an element to what it names. */
public interface PsiReference {
  PsiReference[] EMPTY_ARRAY = new PsiReference[0];

  PsiElement getElement();

  /** The range, relative to the element's start. */
  TextRange getRangeInElement();

  PsiElement resolve();

  default boolean isReferenceTo(PsiElement element) {
    return element != null && element.equals(resolve());
  }

  default String getCanonicalText() {
    return getRangeInElement().substring(getElement().getText());
  }
}
