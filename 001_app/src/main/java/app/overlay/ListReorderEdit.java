package app.overlay;

import app.graph.Bundle;
import app.graph.ListOwner;

/**
 * <code>UndoableEditBase</code> that moves the elements of a list
 * between their current owner and another owner.
 */
class ListReorderEdit extends UndoableEditBase {
 ListOwner owner;
 Bundle list;

 /**
  * Creates a new <code>ListReorderEdit</code> for the specified
  * owner and list.
  *
  * @param owner      the owner to move the list to
  * @param list       the list to reorder.
  */
 ListReorderEdit(ListOwner owner, Bundle list) {
  this.owner = owner;
  this.list = list;
 }


 /**
  * Undoes this edit. If the list is not empty, it is moved
  * to the stored owner and the previous owner is stored instead.
  */
 public void undo() {
  // An empty list has no element to show its current owner, so undo does nothing then.
  if (this.list.size() > 0) {
   // The first element's owner stands for the owner of the whole list.
   ListOwner temp = this.list.getFirst().getOwner();
   temp.reorder(this.list, this.owner);
   // Storing the previous owner makes the next call move the list back, so undo and redo simply
   // alternate.
   this.owner = temp;
  }
 }


 /**
  * Redoes this edit. Undoing and redoing this edit does
  * the same thing: it swaps the current owner with the
  * stored one.
  */
 public void redo() {
  undo();
 }

}
