// Stand-in for the host platform: which services view implementation runs (the stand-in's, not the split frontend's).
package com.intellij.platform.execution.serviceView;

public final class ServiceViewImplementationChooserKt {
  private ServiceViewImplementationChooserKt() {}

  public static boolean isNewFrontendServiceViewEnabled() {
    return false;
  }
}
