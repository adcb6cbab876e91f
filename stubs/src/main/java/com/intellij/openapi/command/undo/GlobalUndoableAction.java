// Stand-in for the host platform: an undoable action of the whole project (no document of its own).
package com.intellij.openapi.command.undo;

public abstract class GlobalUndoableAction implements UndoableAction {
  @Override
  public DocumentReference[] getAffectedDocuments() {
    return null;
  }

  @Override
  public boolean isGlobal() {
    return true;
  }
}
