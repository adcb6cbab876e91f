// Stand-in for the host platform: the Rename action: the first registered rename handler available on the context, else the rename
// of the context's element (unless a veto condition forbids it).
package com.intellij.refactoring.actions;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.refactoring.rename.PsiElementRenameHandler;
import com.intellij.refactoring.rename.RenameHandler;

public class RenameElementAction extends AnAction {
  private static RenameHandler handler(DataContext context) {
    for (RenameHandler handler : RenameHandler.EP_NAME.getExtensionList()) {
      if (handler.isAvailableOnDataContext(context)) return handler;
    }
    PsiElementRenameHandler handler = new PsiElementRenameHandler();
    return handler.isAvailableOnDataContext(context) ? handler : null;
  }

  @Override
  public ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.EDT;
  }

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getProject() != null && handler(e.getDataContext()) != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = e.getProject();
    RenameHandler handler = handler(e.getDataContext());
    if (project != null && handler != null) {
      handler.invoke(project, CommonDataKeys.EDITOR.getData(e.getDataContext()), CommonDataKeys.PSI_FILE.getData(e.getDataContext()), e.getDataContext());
    }
  }
}
