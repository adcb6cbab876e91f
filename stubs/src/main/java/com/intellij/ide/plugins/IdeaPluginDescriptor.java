// Stand-in for the host platform.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

/** An installed plugin: one plugin.xml on the classpath. */
public record IdeaPluginDescriptor(PluginId pluginId) implements com.intellij.openapi.extensions.PluginDescriptor {
  public PluginId getPluginId() {
    return pluginId;
  }

  /** Whether the plugin came with the program: its descriptor does not lie in the plugins folder, where installed plugins go. */
  public boolean isBundled() {
    String source = com.intellij.host.PluginRegistry.getInstance().pluginSources.get(pluginId.getIdString());
    String plugins = java.nio.file.Path.of(com.intellij.openapi.application.PathManager.getPluginsPath()).toAbsolutePath().normalize().toUri().getPath();
    return source == null || !source.contains(plugins);
  }
}
