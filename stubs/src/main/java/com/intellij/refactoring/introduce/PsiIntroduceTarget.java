// Stand-in for the host platform: a PSI element as an introduce candidate.
package com.intellij.refactoring.introduce;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public class PsiIntroduceTarget<T extends PsiElement> implements IntroduceTarget {
  private final T myElement;

  public PsiIntroduceTarget(T element) {
    myElement = element;
  }

  @Override
  public TextRange getTextRange() {
    return myElement.getTextRange();
  }

  @Override
  public T getPlace() {
    return myElement;
  }

  @Override
  public String render() {
    return myElement.getText();
  }

  @Override
  public boolean isValid() {
    return myElement.isValid();
  }
}
