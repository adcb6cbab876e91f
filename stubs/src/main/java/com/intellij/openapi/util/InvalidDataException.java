// Stand-in for the host platform.
package com.intellij.openapi.util;

/** Stored settings that cannot be read. */
public class InvalidDataException extends RuntimeException {
  public InvalidDataException() {
  }

  public InvalidDataException(String message) {
    super(message);
  }

  public InvalidDataException(Throwable cause) {
    super(cause);
  }
}
