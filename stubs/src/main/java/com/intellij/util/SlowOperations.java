// Stand-in for the host platform: marks slow operations on the event thread (the stand-in lets them run).
package com.intellij.util;

import com.intellij.openapi.application.AccessToken;

public final class SlowOperations {
  private SlowOperations() {}

  public static AccessToken knownIssue(String ytIssue) {
    return AccessToken.EMPTY_ACCESS_TOKEN;
  }

  public static AccessToken startSection(String sectionName) {
    return AccessToken.EMPTY_ACCESS_TOKEN;
  }

  public static void assertSlowOperationsAreAllowed() {}
}
