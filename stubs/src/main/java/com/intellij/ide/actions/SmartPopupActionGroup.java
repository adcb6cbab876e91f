// Stand-in for the host platform: a group shown as a popup only when it has more children than its threshold, else inline.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;

public class SmartPopupActionGroup extends DefaultActionGroup {
  protected int getChildrenCountThreshold() {
    return 2;
  }

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setPopupGroup(getChildren(e).length > getChildrenCountThreshold());
  }
}
