// Stand-in for the host platform: adds what the editor shows at the caret to a session's watches.
package com.intellij.xdebugger.impl.actions.handlers;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.Project;

public abstract class XAddToWatchesFromEditorActionHandler extends XDebuggerSplitActionHandler {
  /** Hidden where the event has no editor. */
  @Override
  public boolean isHidden(Project project, AnActionEvent event) {
    return event.getData(CommonDataKeys.EDITOR) == null;
  }
}
