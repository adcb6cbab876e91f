// Stand-in for the host platform: a place (range) in a file.
package com.intellij.usageView;

import com.intellij.psi.PsiFile;

public class UsageInfo {
  public static final UsageInfo[] EMPTY_ARRAY = new UsageInfo[0];

  private final PsiFile file;
  private final int startOffset;
  private final int endOffset;

  public UsageInfo(PsiFile file, int startOffset, int endOffset) {
    this.file = file;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
  }

  /** The range of the reference in its file. */
  public UsageInfo(com.intellij.psi.PsiReference reference) {
    this(reference.getElement().getContainingFile(),
         reference.getElement().getTextRange().getStartOffset() + reference.getRangeInElement().getStartOffset(),
         reference.getElement().getTextRange().getStartOffset() + reference.getRangeInElement().getEndOffset());
  }

  public com.intellij.openapi.vfs.VirtualFile getVirtualFile() {
    return file == null ? null : file.getVirtualFile();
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
