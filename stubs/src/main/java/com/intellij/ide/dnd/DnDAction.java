// Stand-in for the host platform: the kind of a drag (move, copy, link).
package com.intellij.ide.dnd;

import java.awt.dnd.DnDConstants;

public enum DnDAction {
  ADD(DnDConstants.ACTION_COPY), COPY(DnDConstants.ACTION_COPY), MOVE(DnDConstants.ACTION_MOVE), LINK(DnDConstants.ACTION_LINK);

  private final int myActionId;

  DnDAction(int actionId) {
    myActionId = actionId;
  }

  public int getActionId() {
    return myActionId;
  }
}
