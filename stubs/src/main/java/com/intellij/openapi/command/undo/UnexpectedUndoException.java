// Stand-in for the host platform: an undo or redo that could not be done.
package com.intellij.openapi.command.undo;

public class UnexpectedUndoException extends Exception {
  public UnexpectedUndoException(String message) {
    super(message);
  }
}
