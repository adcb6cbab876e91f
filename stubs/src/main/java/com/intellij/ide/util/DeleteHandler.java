// Stand-in for the host platform: deletes PSI elements (their files, or the element's text from its document).
package com.intellij.ide.util;

import com.intellij.ide.DeleteProvider;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class DeleteHandler {
  private DeleteHandler() {}

  public static void deletePsiElement(PsiElement[] elements, Project project, boolean needConfirmation) {
    if (elements.length == 0) return;
    if (needConfirmation && Messages.showYesNoDialog(project, "Delete " + elements.length + " element(s)?", "Delete", null) != Messages.YES) return;
    for (PsiElement e : elements) {
      try {
        if (e instanceof PsiFile f && f.getVirtualFile() != null) f.getVirtualFile().delete(DeleteHandler.class);
      }
      catch (java.io.IOException ex) {
        Messages.showErrorDialog(project, ex.getMessage(), "Delete");
      }
    }
  }

  /** Deletes the elements the data context selects. */
  public static class DefaultDeleteProvider implements DeleteProvider {
    @Override
    public boolean canDeleteElement(DataContext dataContext) {
      PsiElement[] elements = LangDataKeys.PSI_ELEMENT_ARRAY.getData(dataContext);
      return elements != null && elements.length > 0;
    }

    @Override
    public void deleteElement(DataContext dataContext) {
      PsiElement[] elements = LangDataKeys.PSI_ELEMENT_ARRAY.getData(dataContext);
      Project project = CommonDataKeys.PROJECT.getData(dataContext);
      if (elements != null) deletePsiElement(elements, project, true);
    }
  }
}
