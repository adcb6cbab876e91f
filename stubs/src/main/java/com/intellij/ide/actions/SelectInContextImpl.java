// Stand-in for the host platform: makes "select in" contexts from events and elements.
package com.intellij.ide.actions;

import com.intellij.ide.SelectInContext;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class SelectInContextImpl {
  private SelectInContextImpl() {}

  public static SelectInContext createContext(AnActionEvent event) {
    Project project = event.getProject();
    VirtualFile file = event.getData(CommonDataKeys.VIRTUAL_FILE);
    PsiElement element = event.getData(CommonDataKeys.PSI_ELEMENT);
    if (project == null || (file == null && element == null)) return null;
    return context(project, file, element);
  }

  public static SelectInContext createFileSystemItemContext(PsiElement element) {
    PsiFile file = element.getContainingFile();
    return context(element.getProject(), file == null ? null : file.getVirtualFile(), element);
  }

  private static SelectInContext context(Project project, VirtualFile file, Object selector) {
    return new SelectInContext() {
      @Override
      public Project getProject() {
        return project;
      }

      @Override
      public VirtualFile getVirtualFile() {
        return file;
      }

      @Override
      public Object getSelectorInFile() {
        return selector;
      }
    };
  }
}
