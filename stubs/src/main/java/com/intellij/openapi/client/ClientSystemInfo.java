// Stand-in for the host platform: the system of the client the user works in (here always this machine).
package com.intellij.openapi.client;

import com.intellij.openapi.util.SystemInfo;

public final class ClientSystemInfo {
  private ClientSystemInfo() {
  }

  public static boolean isMac() {
    return SystemInfo.isMac;
  }
}
