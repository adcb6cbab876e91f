// Stand-in for the host platform: the Delete action: asks the data context's delete provider.
package com.intellij.ide.actions;

import com.intellij.ide.DeleteProvider;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.DumbAware;

public class DeleteAction extends AnAction implements DumbAware {
  public DeleteAction() {
    super("Delete");
  }

  public DeleteAction(String text, String description, javax.swing.Icon icon) {
    super(text, description, icon);
  }

  protected DeleteProvider getDeleteProvider(DataContext dataContext) {
    return PlatformDataKeys.DELETE_ELEMENT_PROVIDER.getData(dataContext);
  }

  @Override
  public ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.EDT;
  }

  @Override
  public void update(AnActionEvent e) {
    DeleteProvider provider = getDeleteProvider(e.getDataContext());
    e.getPresentation().setEnabled(provider != null && provider.canDeleteElement(e.getDataContext()));
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    DeleteProvider provider = getDeleteProvider(e.getDataContext());
    if (provider != null && provider.canDeleteElement(e.getDataContext())) provider.deleteElement(e.getDataContext());
  }
}
