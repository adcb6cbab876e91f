// Stand-in for the host platform: a diff or merge request that can't be made of what was given.
package com.intellij.diff;

public class InvalidDiffRequestException extends Exception {
  public InvalidDiffRequestException(String message) {
    super(message);
  }
}
