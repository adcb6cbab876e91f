// Stand-in for the host platform.
package com.intellij.psi;

/** A part of a file the parser could not read, with the error it gives. */
public interface PsiErrorElement extends PsiElement {
  String getErrorDescription();
}
