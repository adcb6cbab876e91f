// Stand-in for the host platform: the action manager as an application service (service<ActionManager>()).
package com.intellij.host;

import com.intellij.openapi.actionSystem.ActionManager;

/** Registered as the ActionManager service: the service made of it is its INSTANCE, the one action manager. */
public final class HostActionManager {
  public static final ActionManager INSTANCE = ActionManager.getInstance();

  private HostActionManager() {}
}
