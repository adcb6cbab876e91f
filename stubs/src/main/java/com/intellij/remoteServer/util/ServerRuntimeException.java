// Stand-in for the host platform's remote-servers API.
package com.intellij.remoteServer.util;

/** A remote server refused or failed a request. */
public class ServerRuntimeException extends Exception {
  public ServerRuntimeException(String message) {
    super(message);
  }

  public ServerRuntimeException(Throwable cause) {
    super(cause);
  }
}
