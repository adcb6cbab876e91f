// Stand-in for the host platform.
package com.intellij.navigation;

import com.intellij.psi.PsiElement;

/** An element to go to from another. */
public class GotoRelatedItem {
  private final PsiElement element;

  public GotoRelatedItem(PsiElement element) {
    this.element = element;
  }

  public PsiElement getElement() {
    return element;
  }
}
