// Stand-in for the host platform.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiElement, com.intellij.openapi.util.UserDataHolder {
  String getName();

  /** The file on disk this tree was parsed from, or null for a file made from text. */
  VirtualFile getVirtualFile();

  default int getTextLength() {
    String text = getText();
    return text == null ? 0 : text.length();
  }

  default PsiFile getOriginalFile() {
    return this;
  }

  /** The type of the file: its virtual file's, else the one its name gives. */
  default com.intellij.openapi.fileTypes.FileType getFileType() {
    VirtualFile file = getVirtualFile();
    return file != null ? file.getFileType() : com.intellij.openapi.fileTypes.FileTypeManager.getInstance().getFileTypeByFileName(getName());
  }

  /** The view of the file's text (one tree of one language here). */
  default FileViewProvider getViewProvider() {
    return new FileViewProvider(this);
  }
}
