// Stand-in for the host platform: what gives the quick documentation of PSI elements (registered as lang.documentationProvider).
package com.intellij.lang.documentation;

import com.intellij.psi.PsiElement;

import java.awt.Image;

public interface DocumentationProvider {
  /** The documentation's HTML; null when the provider has none for the element. */
  default String generateDoc(PsiElement element, PsiElement originalElement) {
    return null;
  }

  /** The picture an image reference of the documentation stands for. */
  default Image getLocalImageForElement(PsiElement element, String imageSpec) {
    return null;
  }
}
