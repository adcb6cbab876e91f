// Stand-in for the host platform.
package com.intellij.openapi.application;

import com.intellij.host.HostApplication;

public final class ApplicationManager {
  private ApplicationManager() {}

  public static Application getApplication() {
    return HostApplication.getInstance();
  }
}
