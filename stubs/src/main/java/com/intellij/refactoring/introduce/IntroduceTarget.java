// Stand-in for the host platform: a candidate of an introduce refactoring (an element with a range).
package com.intellij.refactoring.introduce;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public interface IntroduceTarget {
  TextRange getTextRange();

  PsiElement getPlace();

  String render();

  boolean isValid();
}
