// Stand-in for the host platform: the trees of a file's text (one tree, of the file's language).
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.Set;

public class FileViewProvider {
  private final PsiFile myFile;

  public FileViewProvider(PsiFile file) {
    myFile = file;
  }

  public VirtualFile getVirtualFile() {
    return myFile.getVirtualFile();
  }

  public Language getBaseLanguage() {
    return myFile.getLanguage();
  }

  public Set<Language> getLanguages() {
    return Set.of(myFile.getLanguage());
  }

  public PsiFile getPsi(Language language) {
    return myFile;
  }

  public List<PsiFile> getAllFiles() {
    return List.of(myFile);
  }

  public PsiManager getManager() {
    return PsiManager.getInstance(myFile.getProject());
  }

  public CharSequence getContents() {
    return myFile.getText();
  }
}
