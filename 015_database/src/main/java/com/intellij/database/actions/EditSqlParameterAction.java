/*
 * Edits the value of the SQL parameter under the caret. update enables the action only when
 * ShowSqlParametersPanelAction supplies action data and a parameter lies at the caret offset.
 * actionPerformed saves all documents, shows the parameter content through the holder, and on
 * success starts editing at the caret.
 */
package com.intellij.database.actions;

import com.intellij.database.run.ParametersHolder;
import com.intellij.database.run.ui.ParametersPanel;
import com.intellij.database.script.ScriptModel;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class EditSqlParameterAction extends DumbAwareAction {

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    ShowSqlParametersPanelAction.ActionData data = ShowSqlParametersPanelAction.getActionData(e);
    // -1 marks missing action data and skips the parameter lookup.
    int caret = data == null ? -1 : data.editor.getCaretModel().getOffset();
    ScriptModel.ParamIt<?> paramIt = caret == -1 ? null : ParametersPanel.findParameterAtOffset(data.info.model, caret);
    e.getPresentation().setEnabledAndVisible(paramIt != null);
  }


  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    FileDocumentManager.getInstance().saveAllDocuments();
    ShowSqlParametersPanelAction.ActionData data = ShowSqlParametersPanelAction.getActionData(e);
    Project project = e.getProject();
    if (data == null || project == null) return;
    // The caret offset is read before the asynchronous toggle, so editing targets the position at
    // invocation time.
    int caret = data.editor.getCaretModel().getOffset();
    ParametersHolder holder = ShowSqlParametersPanelAction.getParametersHolder(project, data);
    // toggleParamContent(true) completes asynchronously; editing the value starts only if it
    // succeeds.
    holder.toggleParamContent(true).onSuccess((f) -> holder.getParamPanel().tryEditParameterValue(caret));
  }
}
