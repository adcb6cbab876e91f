// Stand-in for the host platform: the context menu of an editor.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.actionSystem.ActionGroup;

public abstract class ContextMenuPopupHandler {
  public abstract ActionGroup getActionGroup(Object event);

  /** A context menu of a fixed group. */
  public static class Simple extends ContextMenuPopupHandler {
    private final ActionGroup myGroup;

    public Simple(ActionGroup group) {
      myGroup = group;
    }

    public Simple(String groupId) {
      this((ActionGroup)com.intellij.openapi.actionSystem.ActionManager.getInstance().getAction(groupId));
    }

    @Override
    public ActionGroup getActionGroup(Object event) {
      return myGroup;
    }
  }
}
