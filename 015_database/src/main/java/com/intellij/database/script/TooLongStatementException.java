package com.intellij.database.script;

/** A statement of a script is too long to be read into memory: the run of the script stops there. */
public class TooLongStatementException extends RuntimeException {
  public TooLongStatementException(String message) {
    super(message);
  }
}
