// Stand-in for the host platform: navigation to files and PSI elements.
package com.intellij.ide.util;

import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class PsiNavigationSupport {
  private static final PsiNavigationSupport INSTANCE = new PsiNavigationSupport();

  public static PsiNavigationSupport getInstance() {
    return INSTANCE;
  }

  /** A file opens in an editor at the offset; a folder is selected in the project view. */
  public Navigatable createNavigatable(Project project, VirtualFile file, int offset) {
    if (file.isDirectory()) return requestFocus -> com.intellij.ide.projectView.ProjectView.getInstance(project).select(null, file, requestFocus);
    return new OpenFileDescriptor(project, file, offset);
  }

  /** Where the element is in its file, or null when it is in none. */
  public Navigatable getDescriptor(PsiElement element) {
    if (element instanceof Navigatable n) return n;
    PsiFile file = element.getContainingFile();
    if (file == null || file.getVirtualFile() == null) return null;
    return new OpenFileDescriptor(element.getProject(), file.getVirtualFile(), element.getTextOffset());
  }
}
