// Stand-in for the host platform: a group that is shown only when one of its children is.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;

public class NonTrivialActionGroup extends DefaultActionGroup {
  public NonTrivialActionGroup() {
    super();
  }

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setVisible(getChildren(e).length > 0);
  }
}
