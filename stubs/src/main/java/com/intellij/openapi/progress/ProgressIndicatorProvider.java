// Stand-in for the host platform.
package com.intellij.openapi.progress;

public final class ProgressIndicatorProvider {
  private ProgressIndicatorProvider() {}

  public static ProgressIndicator getGlobalProgressIndicator() {
    return ProgressManager.getGlobalProgressIndicator();
  }

  public static void checkCanceled() {
    ProgressManager.checkCanceled();
  }
}
