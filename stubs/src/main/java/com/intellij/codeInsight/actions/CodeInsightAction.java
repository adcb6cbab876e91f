// Stand-in for the host platform.
package com.intellij.codeInsight.actions;

import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

/** An action on the editor's file: enabled where its handler applies, which it runs (in a write command if it edits). */
public abstract class CodeInsightAction extends AnAction {
  protected abstract CodeInsightActionHandler getHandler();

  protected boolean isValidForFile(Project project, Editor editor, PsiFile file) {
    return true;
  }

  private static PsiFile fileOf(Project project, Editor editor) {
    return project == null || editor == null ? null : PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
  }

  @Override
  public void update(AnActionEvent e) {
    Project project = e.getProject();
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiFile file = fileOf(project, editor);
    e.getPresentation().setEnabledAndVisible(file != null && isValidForFile(project, editor, file));
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = e.getProject();
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiFile file = fileOf(project, editor);
    if (file == null) return;
    CodeInsightActionHandler handler = getHandler();
    if (handler.startInWriteAction()) WriteCommandAction.runWriteCommandAction(project, () -> handler.invoke(project, editor, file));
    else handler.invoke(project, editor, file);
  }
}
