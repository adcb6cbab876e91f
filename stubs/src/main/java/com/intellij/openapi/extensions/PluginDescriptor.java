// Stand-in for the host platform: a plugin (its id).
package com.intellij.openapi.extensions;

public interface PluginDescriptor {
  PluginId getPluginId();
}
