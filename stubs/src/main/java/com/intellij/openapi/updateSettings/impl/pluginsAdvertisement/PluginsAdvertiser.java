// Stand-in for the host platform's plugin installer.
package com.intellij.openapi.updateSettings.impl.pluginsAdvertisement;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.Project;

import java.util.Set;

/** Installs plugins from the plugin repository; the stand-in has no repository, so it installs nothing and says so. */
public final class PluginsAdvertiser {
  private PluginsAdvertiser() {}

  public static void installAndEnable(Project project, Set<PluginId> pluginIds, boolean showDialog, Runnable onSuccess) {
    Logger.getInstance(PluginsAdvertiser.class).warn("cannot install " + pluginIds + ": no plugin repository");
  }
}
