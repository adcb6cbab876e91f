package app.overlay;

import app.graph.Edit;

/**
 * An undoable edit base class.
 *
 * @see       app.graph.Edit
 */
abstract class UndoableEditBase implements Edit {

  /**
   * Does nothing.
   */
  public void execute() {
  }
}
