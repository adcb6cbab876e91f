// Stand-in for the host platform: a PSI element with a name.
package com.intellij.psi;

public interface PsiNamedElement extends PsiElement {
  String getName();

  default PsiElement setName(String name) {
    throw new UnsupportedOperationException("cannot rename " + this);
  }
}
