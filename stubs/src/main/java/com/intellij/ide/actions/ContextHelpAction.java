// Stand-in for the host platform: the Help button of a tool window or dialog, for its help topic.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;

public class ContextHelpAction extends DumbAwareAction {
  private final String myHelpId;

  public ContextHelpAction(String helpId) {
    super("Help");
    myHelpId = helpId;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    com.intellij.openapi.help.HelpManager.getInstance().invokeHelp(myHelpId);
  }
}
