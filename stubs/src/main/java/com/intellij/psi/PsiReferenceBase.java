// Stand-in for the host platform.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

/** A reference held by an element over a range of it. */
public abstract class PsiReferenceBase<T extends PsiElement> implements PsiReference {
  protected final T myElement;
  private TextRange myRangeInElement;

  protected PsiReferenceBase(T element, TextRange rangeInElement) {
    myElement = element;
    myRangeInElement = rangeInElement;
  }

  @Override
  public T getElement() {
    return myElement;
  }

  @Override
  public TextRange getRangeInElement() {
    return myRangeInElement;
  }

  public void setRangeInElement(TextRange range) {
    myRangeInElement = range;
  }

  public String getValue() {
    return myRangeInElement.substring(myElement.getText());
  }
}
