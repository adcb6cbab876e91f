/*
 * Undoable edit that undoes by calling restore on a list owner and redoes by calling reapply.
 */
package app.overlay;

import app.graph.ListOwner;

class RestoreViewEdit extends UndoableEditBase {

  private ListOwner owner;


  RestoreViewEdit(ListOwner owner) {
    this.owner = owner;
  }


  public void undo() {
    owner.restore();
  }


  public void redo() {
    owner.reapply();
  }
}
