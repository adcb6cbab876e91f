// Stand-in for the host platform.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** Where completion was asked for: the element at the caret, the file, the caret offset. */
public class CompletionParameters {
  private final PsiElement position;
  private final PsiFile originalFile;
  private final CompletionType completionType;
  private final int offset;

  public CompletionParameters(PsiElement position, PsiFile originalFile, CompletionType completionType, int offset) {
    this.position = position;
    this.originalFile = originalFile;
    this.completionType = completionType;
    this.offset = offset;
  }

  public PsiElement getPosition() {
    return position;
  }

  public PsiFile getOriginalFile() {
    return originalFile;
  }

  public CompletionType getCompletionType() {
    return completionType;
  }

  public int getOffset() {
    return offset;
  }

  /** Whether completion popped up by itself while typing (the stand-in completes only when asked). */
  public boolean isAutoPopup() {
    return false;
  }
}
