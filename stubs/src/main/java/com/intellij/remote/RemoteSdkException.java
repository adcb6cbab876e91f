// Stand-in for the host platform.
package com.intellij.remote;

/** A remote machine or container could not run what was asked. */
public class RemoteSdkException extends com.intellij.execution.ExecutionException {
  public RemoteSdkException(String message) {
    super(message);
  }
}
