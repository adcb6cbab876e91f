// Stand-in for the host platform: an action that does nothing; the host's actions that parts only ask for their shortcuts.
package com.intellij.openapi.actionSystem;

public final class EmptyAction extends AnAction {
  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
