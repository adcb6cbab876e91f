// Stand-in for the host platform.
package com.intellij.ide.account;

/** An account request that failed. */
public class RequestException extends Exception {
  public RequestException(String message) {
    super(message);
  }
}
