// Stand-in for the host platform.
package com.intellij.conversion;

/** A project file that a converter cannot convert. */
public class CannotConvertException extends Exception {
  public CannotConvertException(String message) {
    super(message);
  }
}
