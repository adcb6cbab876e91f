// Stand-in for the host platform.
package com.intellij.util;

/** Thrown when an operation is not allowed in the current state, e.g. registering with a disposed parent. */
public class IncorrectOperationException extends RuntimeException {
  public IncorrectOperationException(String message) {
    super(message);
  }
}
