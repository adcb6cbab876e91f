// Stand-in for the host platform: a link that runs an action (or shows a group's actions) when clicked.
package com.intellij.ui.components;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public class AnActionLink extends ActionLink {
  private final AnAction myAction;

  public AnActionLink(String text, AnAction action) {
    super(text);
    myAction = action;
    addActionListener(e -> {
      AnActionEvent event = AnActionEvent.createFromAnAction(action, null, "AnActionLink",
                                                             com.intellij.ide.DataManager.getInstance().getDataContext(this));
      action.update(event);
      if (!event.getPresentation().isEnabled()) return;
      if (action instanceof ActionGroup group) {
        AnAction[] children = group.getChildren(event);
        if (children.length > 0) children[0].actionPerformed(event);
      }
      else action.actionPerformed(event);
    });
  }

  public AnAction getAnAction() {
    return myAction;
  }
}
