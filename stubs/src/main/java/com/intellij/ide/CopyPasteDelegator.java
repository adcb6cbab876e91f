// Stand-in for the host platform: copy, cut and paste of the PSI elements a component selects (kept in PsiCopyPasteManager).
package com.intellij.ide;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import javax.swing.JComponent;

public class CopyPasteDelegator implements CopyPasteSupport {
  private final Project myProject;
  private final JComponent myComponent;

  public CopyPasteDelegator(Project project, JComponent component) {
    myProject = project;
    myComponent = component;
  }

  private static PsiElement[] selected(DataContext context) {
    PsiElement[] elements = LangDataKeys.PSI_ELEMENT_ARRAY.getData(context);
    if (elements != null) return elements;
    PsiElement element = CommonDataKeys.PSI_ELEMENT.getData(context);
    return element == null ? PsiElement.EMPTY_ARRAY : new PsiElement[]{element};
  }

  @Override
  public CopyProvider getCopyProvider() {
    return new CopyProvider() {
      @Override
      public void performCopy(DataContext dataContext) {
        PsiCopyPasteManager.getInstance().setElements(selected(dataContext), true);
      }

      @Override
      public boolean isCopyEnabled(DataContext dataContext) {
        return selected(dataContext).length > 0;
      }

      @Override
      public boolean isCopyVisible(DataContext dataContext) {
        return true;
      }
    };
  }

  @Override
  public CutProvider getCutProvider() {
    return new CutProvider() {
      @Override
      public void performCut(DataContext dataContext) {
        PsiCopyPasteManager.getInstance().setElements(selected(dataContext), false);
      }

      @Override
      public boolean isCutEnabled(DataContext dataContext) {
        return selected(dataContext).length > 0;
      }

      @Override
      public boolean isCutVisible(DataContext dataContext) {
        return true;
      }
    };
  }

  @Override
  public PasteProvider getPasteProvider() {
    return new PasteProvider() {
      @Override
      public void performPaste(DataContext dataContext) {
      }

      @Override
      public boolean isPastePossible(DataContext dataContext) {
        return false;
      }

      @Override
      public boolean isPasteEnabled(DataContext dataContext) {
        return false;
      }
    };
  }
}
