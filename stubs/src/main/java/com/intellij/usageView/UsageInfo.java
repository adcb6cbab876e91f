// Stand-in for the host platform: a place (range) in a file.
package com.intellij.usageView;

import com.intellij.psi.PsiFile;

public class UsageInfo {
  private final PsiFile file;
  private final int startOffset;
  private final int endOffset;

  public UsageInfo(PsiFile file, int startOffset, int endOffset) {
    this.file = file;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
  }

  public PsiFile getFile() {
    return file;
  }

  public int getStartOffset() {
    return startOffset;
  }

  public int getEndOffset() {
    return endOffset;
  }
}
