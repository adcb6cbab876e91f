// Stand-in for the host platform: New File: asks for a file name and makes that empty file in the folder of the view in the data context.
package com.intellij.ide.actions;

import com.intellij.ide.IdeView;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;

import javax.swing.Icon;
import java.util.function.Supplier;

public class CreateFileAction extends DumbAwareAction {
  public CreateFileAction(Supplier<String> text, Supplier<String> description, Supplier<? extends Icon> icon) {
    super(text, description, icon.get());
  }

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getProject() != null && e.getData(LangDataKeys.IDE_VIEW) != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    IdeView view = e.getData(LangDataKeys.IDE_VIEW);
    if (e.getProject() == null || view == null) return;
    PsiDirectory dir = view.getOrChooseDirectory();
    if (dir == null) return;
    String name = Messages.showInputDialog(e.getProject(), "Enter a new file name:", "New File", null);
    if (StringUtil.isEmptyOrSpaces(name)) return;
    try {
      VirtualFile file = WriteAction.compute(() -> dir.getVirtualFile().createChildData(this, name.trim()));
      view.selectElement(PsiManager.getInstance(e.getProject()).findFile(file));
    }
    catch (java.io.IOException ex) {
      Messages.showErrorDialog(e.getProject(), ex.getMessage(), "New File");
    }
  }
}
