// Stand-in for the host platform.
package com.intellij.ide.plugins;

import com.intellij.host.PluginRegistry;
import com.intellij.openapi.extensions.PluginId;

import java.util.ArrayList;
import java.util.List;

/** The plugins read at the start, as PluginManager knows them. */
public final class PluginManagerCore {
  private PluginManagerCore() {}

  /** The id of the module the commercial edition's plugins declare. */
  public static final PluginId ULTIMATE_PLUGIN_ID = PluginId.getId("com.intellij.modules.ultimate");

  /** The enabled plugins. */
  public static List<IdeaPluginDescriptor> getLoadedPlugins() {
    List<IdeaPluginDescriptor> result = new ArrayList<>();
    for (String id : PluginRegistry.getInstance().pluginIds) {
      IdeaPluginDescriptor d = PluginManager.getInstance().findEnabledPlugin(PluginId.getId(id));
      if (d != null) result.add(d);
    }
    return result;
  }

  /** The installed plugin of that id, enabled or not, or null. */
  public static IdeaPluginDescriptor getPlugin(PluginId id) {
    return PluginManager.isPluginInstalled(id) ? new IdeaPluginDescriptor(id) : null;
  }

  /** Whether the plugin is installed but not enabled. */
  public static boolean isDisabled(PluginId id) {
    return PluginManager.isPluginInstalled(id) && PluginManager.getInstance().findEnabledPlugin(id) == null;
  }
}
