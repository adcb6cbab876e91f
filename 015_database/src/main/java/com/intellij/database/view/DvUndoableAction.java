package com.intellij.database.view;

import com.intellij.openapi.command.undo.DocumentReference;
import com.intellij.openapi.command.undo.UndoableAction;

/** An undoable change of the explorer (its folders, or data sources cut, pasted or moved): global, of no document. */
public interface DvUndoableAction extends UndoableAction {
  /** When the change was made ({@link System#nanoTime()}), -1 while it is not. */
  default long getPerformedNanoTime() {
    return -1L;
  }

  default void setPerformedNanoTime(long time) {
  }

  @Override
  default DocumentReference[] getAffectedDocuments() {
    return new DocumentReference[0];
  }

  @Override
  default boolean isGlobal() {
    return true;
  }
}
