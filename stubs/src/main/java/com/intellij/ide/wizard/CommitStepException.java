// Stand-in for the host platform.
package com.intellij.ide.wizard;

/** A step's input is refused: the wizard stays on the step and shows the message. */
public class CommitStepException extends Exception {
  public CommitStepException(String message) {
    super(message);
  }
}
