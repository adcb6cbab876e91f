// Stand-in for the host platform.
package com.intellij.execution.configurations;

/** A run configuration problem that keeps it from running. */
public class RuntimeConfigurationError extends RuntimeConfigurationException {
  public RuntimeConfigurationError(String message) {
    super(message);
  }

  /** With a fix the user can run from the problem's message. */
  public RuntimeConfigurationError(String message, Runnable quickFix) {
    super(message);
    setQuickFix(quickFix);
  }
}
