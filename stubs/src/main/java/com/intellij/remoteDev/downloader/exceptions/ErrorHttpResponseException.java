// Stand-in for the host platform.
package com.intellij.remoteDev.downloader.exceptions;

/** A server answered with an HTTP error status; the presentable message is the one to show a user. */
public class ErrorHttpResponseException extends Exception {
  private final int statusCode;
  private final String presentableMessage;

  public ErrorHttpResponseException(String message, int statusCode, Throwable cause, String presentableMessage) {
    super(message, cause);
    this.statusCode = statusCode;
    this.presentableMessage = presentableMessage;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public String getPresentableMessage() {
    return presentableMessage;
  }
}
