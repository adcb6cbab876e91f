// Stand-in for the host platform.
package com.intellij.openapi.util;

/** Settings that cannot be stored. */
public class WriteExternalException extends RuntimeException {
  public WriteExternalException() {
  }

  public WriteExternalException(String message) {
    super(message);
  }
}
