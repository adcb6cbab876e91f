package app.overlay;

import app.graph.Command;

/**
 * An undoable edit base class.
 *
 * @see       app.graph.Command
 */
abstract class UndoableEditBase implements Command {

  /**
   * Does nothing.
   */
  public void execute() {
  }
}
