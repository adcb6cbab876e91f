// Stand-in for the host platform.
package com.intellij.openapi.application.ex;

import com.intellij.host.HostApplication;

public final class ApplicationManagerEx {
  private ApplicationManagerEx() {}

  public static ApplicationEx getApplication() {
    return getApplicationEx();
  }

  public static ApplicationEx getApplicationEx() {
    return HostApplication.getInstance();
  }
}
