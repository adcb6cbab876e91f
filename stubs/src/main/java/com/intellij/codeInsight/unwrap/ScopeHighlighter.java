// Stand-in for the host platform: highlights a scope; NATURAL_RANGER gives an element's own text range.
package com.intellij.codeInsight.unwrap;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.NotNullFunction;

public final class ScopeHighlighter {
  public static final NotNullFunction<PsiElement, TextRange> NATURAL_RANGER = PsiElement::getTextRange;

  private ScopeHighlighter() {}
}
