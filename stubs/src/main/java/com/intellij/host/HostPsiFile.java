// Stand-in for the host platform.
package com.intellij.host;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

/** A parsed file: the root of its tree, holding the text it was parsed from. */
public class HostPsiFile extends HostPsiElement implements PsiFile {
  private final Project project;
  private final String name;
  private final String text;
  private final Language language;
  private final VirtualFile virtualFile;
  private volatile boolean valid = true;

  public HostPsiFile(Project project, String name, String text, Language language, VirtualFile virtualFile) {
    super(0, text.length());
    this.project = project;
    this.name = name;
    this.text = text;
    this.language = language;
    this.virtualFile = virtualFile;
  }

  private final com.intellij.openapi.util.UserDataHolderBase userData = new com.intellij.openapi.util.UserDataHolderBase();

  @Override
  public <T> T getUserData(com.intellij.openapi.util.Key<T> key) {
    return userData.getUserData(key);
  }

  @Override
  public <T> void putUserData(com.intellij.openapi.util.Key<T> key, T value) {
    userData.putUserData(key, value);
  }

  public String getFileText() {
    return text;
  }

  public void invalidate() {
    valid = false;
  }

  @Override
  public Project getProject() {
    return project;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return virtualFile;
  }

  @Override
  public boolean isValid() {
    return valid;
  }

  @Override
  public Language getLanguage() {
    return language;
  }

  @Override
  public PsiFile getContainingFile() {
    return this;
  }
}
