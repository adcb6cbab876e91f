// Stand-in for the host platform: a diff request could not be made.
package com.intellij.diff.chains;

public class DiffRequestProducerException extends Exception {
  public DiffRequestProducerException(Throwable cause) {
    super(cause);
  }
}
