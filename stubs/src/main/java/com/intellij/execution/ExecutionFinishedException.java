// Stand-in for the host platform.
package com.intellij.execution;

/** The process a command was sent to has finished already. */
public class ExecutionFinishedException extends ExecutionException {
  public ExecutionFinishedException() {
    super("Execution finished");
  }

  public ExecutionFinishedException(Throwable cause) {
    super(cause);
  }
}
