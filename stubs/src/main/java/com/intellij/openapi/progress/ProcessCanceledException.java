// Stand-in for the host platform.
package com.intellij.openapi.progress;

/** Thrown when the user canceled a running task. */
public class ProcessCanceledException extends RuntimeException {
  public ProcessCanceledException() {
  }

  public ProcessCanceledException(Throwable cause) {
    super(cause);
  }
}
