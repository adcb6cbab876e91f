// Stand-in for the host platform: Quick Evaluate Expression: the hint of the value at the editor's selection (or caret),
// from the first plugin handler that is enabled there.
package com.intellij.xdebugger.impl.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.platform.debugger.impl.ui.actions.CustomQuickEvaluateActionProvider;
import com.intellij.xdebugger.impl.evaluate.quick.common.AbstractValueHint;
import com.intellij.xdebugger.impl.evaluate.quick.common.QuickEvaluateHandler;
import com.intellij.xdebugger.impl.evaluate.quick.common.ValueHintType;

public class QuickEvaluateAction extends AnAction {
  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(e.getData(CommonDataKeys.EDITOR) != null && handler(e) != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = e.getProject();
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    QuickEvaluateHandler handler = handler(e);
    if (project == null || editor == null || handler == null || !handler.canShowHint(project)) return;
    int offset = editor.getSelectionModel().hasSelection() ? editor.getSelectionModel().getSelectionStart() : editor.getCaretModel().getOffset();
    AbstractValueHint hint = handler.createValueHint(project, editor, editor.offsetToXY(offset), ValueHintType.MOUSE_ALT_OVER_HINT);
    if (hint != null) hint.invokeHint();
  }

  private static QuickEvaluateHandler handler(AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return null;
    for (CustomQuickEvaluateActionProvider provider : CustomQuickEvaluateActionProvider.EP_NAME.getExtensionList()) {
      QuickEvaluateHandler handler = provider.getCustomQuickEvaluateHandler(project);
      if (handler != null && handler.isEnabled(project, e)) return handler;
    }
    return null;
  }
}
