// Stand-in for the host platform: the limit above which files are not analysed.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public final class SingleRootFileViewProvider {
  /** Files larger than this (bytes) are too large for code insight. */
  public static final long MAX_INTELLISENSE_SIZE = 2_500_000;

  private SingleRootFileViewProvider() {}

  public static boolean isTooLargeForIntelligence(VirtualFile file) {
    return file != null && file.getLength() > MAX_INTELLISENSE_SIZE;
  }

  public static boolean isTooLargeForIntelligence(PsiFile file) {
    return file != null && file.getTextLength() > MAX_INTELLISENSE_SIZE;
  }
}
