// Stand-in for the host platform.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.AccessToken;

/** Sections of code that cancellation does not stop. */
public final class Cancellation {
  private Cancellation() {}

  /**
   * A section whose checks for cancellation pass: the host stand-in's checks are those of the coroutines (at their
   * suspension points), which blocking code in the section does not reach, so there is nothing to hold off.
   */
  public static AccessToken withNonCancelableSection() {
    return AccessToken.EMPTY_ACCESS_TOKEN;
  }
}
