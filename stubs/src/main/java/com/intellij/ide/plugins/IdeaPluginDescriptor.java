// Stand-in for the host platform.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

/** An installed plugin: one plugin.xml on the classpath. */
public record IdeaPluginDescriptor(PluginId pluginId) {
  public PluginId getPluginId() {
    return pluginId;
  }
}
