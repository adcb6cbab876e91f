// Stand-in for the host platform.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.host.PluginRegistry;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.extensions.PluginId;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class ActionManagerEx extends ActionManager {
  public static ActionManagerEx getInstanceEx() {
    return (ActionManagerEx)getInstance();
  }

  private volatile String lastPreformedActionId;

  /** The id of the action performed last (by a typed command or ActionUtil), or null. */
  public String getLastPreformedActionId() {
    return lastPreformedActionId;
  }

  public void setLastPreformedActionId(String id) {
    lastPreformedActionId = id;
  }

  /** The ids of the actions and groups the plugin's plugin.xml registers. */
  public String[] getPluginActions(PluginId pluginId) {
    Set<String> ids = new LinkedHashSet<>();
    PluginRegistry registry = PluginRegistry.getInstance();
    registry.actions.forEach((id, r) -> { if (r.pluginId().equals(pluginId.getIdString())) ids.add(id); });
    registry.baseActions.forEach((id, r) -> { if (r.pluginId().equals(pluginId.getIdString())) ids.add(id); });
    return ids.toArray(String[]::new);
  }
}
