// Stand-in for the host platform: the project's undo and redo stacks of undoable actions.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.project.Project;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.WeakHashMap;

public class UndoManager {
  private static final Map<Project, UndoManager> INSTANCES = new WeakHashMap<>();
  private static final UndoManager GLOBAL = new UndoManager();
  private final Deque<UndoableAction> myUndo = new ArrayDeque<>();
  private final Deque<UndoableAction> myRedo = new ArrayDeque<>();
  private boolean myUndoInProgress;
  private boolean myRedoInProgress;

  public static synchronized UndoManager getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, p -> new UndoManager());
  }

  public static UndoManager getGlobalInstance() {
    return GLOBAL;
  }

  public synchronized void undoableActionPerformed(UndoableAction action) {
    if (myUndoInProgress || myRedoInProgress) return;
    myUndo.push(action);
    myRedo.clear();
  }

  /** Something that cannot be undone changed the document: the actions before it can no longer be undone. */
  public synchronized void nonundoableActionPerformed(DocumentReference ref, boolean isGlobal) {
    if (myUndoInProgress || myRedoInProgress) return;
    myUndo.clear();
    myRedo.clear();
  }

  public boolean isUndoInProgress() {
    return myUndoInProgress;
  }

  public boolean isRedoInProgress() {
    return myRedoInProgress;
  }

  public synchronized boolean isUndoAvailable(Object editor) {
    return !myUndo.isEmpty();
  }

  public synchronized boolean isRedoAvailable(Object editor) {
    return !myRedo.isEmpty();
  }

  public void undo(Object editor) {
    UndoableAction action;
    synchronized (this) {
      action = myUndo.poll();
    }
    if (action == null) return;
    myUndoInProgress = true;
    try {
      action.undo();
      synchronized (this) {
        myRedo.push(action);
      }
    }
    catch (UnexpectedUndoException e) {
      com.intellij.openapi.ui.Messages.showErrorDialog(e.getMessage(), "Cannot Undo");
    }
    finally {
      myUndoInProgress = false;
    }
  }

  public void redo(Object editor) {
    UndoableAction action;
    synchronized (this) {
      action = myRedo.poll();
    }
    if (action == null) return;
    myRedoInProgress = true;
    try {
      action.redo();
      synchronized (this) {
        myUndo.push(action);
      }
    }
    catch (UnexpectedUndoException e) {
      com.intellij.openapi.ui.Messages.showErrorDialog(e.getMessage(), "Cannot Redo");
    }
    finally {
      myRedoInProgress = false;
    }
  }
}
