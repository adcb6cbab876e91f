// Stand-in for the host platform: PSI helpers.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

public final class PsiUtilCore {
  public static final PsiElement NULL_PSI_ELEMENT = null;

  private PsiUtilCore() {}

  public static VirtualFile getVirtualFile(PsiElement element) {
    if (element == null) return null;
    PsiFile file = element instanceof PsiFile f ? f : element.getContainingFile();
    return file == null ? null : file.getVirtualFile();
  }

  public static PsiFile getPsiFile(Project project, VirtualFile file) {
    PsiFile psi = PsiManager.getInstance(project).findFile(file);
    if (psi == null) throw new IllegalStateException("no PSI for " + file);
    return psi;
  }

  public static PsiElement getElementAtOffset(PsiFile file, int offset) {
    PsiElement e = file.findElementAt(offset);
    if (e == null && offset > 0) e = file.findElementAt(offset - 1);
    return e == null ? file : e;
  }

  public static com.intellij.lang.Language getLanguageAtOffset(PsiFile file, int offset) {
    return file.getLanguage();
  }
}
