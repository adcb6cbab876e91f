// Stand-in for the host platform.
package com.intellij.remoteDev.downloader.exceptions;

/** The lobby could not be reached at all. */
public class LobbyConnectionRefused extends Exception {
  public LobbyConnectionRefused(String message, Throwable cause) {
    super(message, cause);
  }
}
