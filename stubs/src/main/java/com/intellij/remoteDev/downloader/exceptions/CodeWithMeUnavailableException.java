// Stand-in for the host platform.
package com.intellij.remoteDev.downloader.exceptions;

/** The service refused to serve this place (for example a region restriction), with a link that tells more. */
public class CodeWithMeUnavailableException extends Exception {
  private final String learnMoreLink;
  private final String forbiddenReasonText;
  private final int statusCode;

  public CodeWithMeUnavailableException(String message, String learnMoreLink, String forbiddenReasonText, Throwable cause, int statusCode) {
    super(message, cause);
    this.learnMoreLink = learnMoreLink;
    this.forbiddenReasonText = forbiddenReasonText;
    this.statusCode = statusCode;
  }

  public String getLearnMoreLink() {
    return learnMoreLink;
  }

  public int getStatusCode() {
    return statusCode;
  }
}
