// Stand-in for the host platform: which services view UI runs.
package com.intellij.execution.services;

public final class ServiceViewUIUtils {
  private ServiceViewUIUtils() {}

  public static boolean isNewServicesUIEnabled() {
    return false;
  }
}
