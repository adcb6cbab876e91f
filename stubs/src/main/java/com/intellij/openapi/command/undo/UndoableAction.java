// Stand-in for the host platform: an action that can be undone and redone.
package com.intellij.openapi.command.undo;

public interface UndoableAction {
  void undo() throws UnexpectedUndoException;

  void redo() throws UnexpectedUndoException;

  DocumentReference[] getAffectedDocuments();

  boolean isGlobal();
}
