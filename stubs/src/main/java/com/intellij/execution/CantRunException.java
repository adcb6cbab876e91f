// Stand-in for the host platform.
package com.intellij.execution;

/** A run that cannot start. */
public class CantRunException extends ExecutionException {
  public CantRunException(String message) {
    super(message);
  }

  /** A run that cannot start, whose reason the user has been told already. */
  public static class CustomProcessedCantRunException extends CantRunException {
    public CustomProcessedCantRunException() {
      super("");
    }
  }
}
