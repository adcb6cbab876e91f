// Stand-in for the host platform: a folder as a PSI element.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiDirectory extends PsiElement {
  PsiDirectory[] EMPTY_ARRAY = new PsiDirectory[0];

  VirtualFile getVirtualFile();

  String getName();
}
