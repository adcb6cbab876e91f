// Stand-in for the host platform.
package com.intellij.openapi.util.registry;

import com.intellij.host.PluginRegistry;

import java.util.MissingResourceException;

/** Registry keys: declared as registryKey extensions with a defaultValue; a system property of the key's name overrides it. */
public final class Registry {
  private Registry() {}

  public static RegistryValue get(String key) {
    return new RegistryValue(key);
  }

  public static boolean is(String key) {
    String value = System.getProperty(key);
    if (value != null) return Boolean.parseBoolean(value);
    for (PluginRegistry.Registration r : PluginRegistry.getInstance().extensions("com.intellij.registryKey")) {
      if (key.equals(r.get("key"))) return Boolean.parseBoolean(r.get("defaultValue"));
    }
    throw new MissingResourceException("Registry key " + key + " is not defined", Registry.class.getName(), key);
  }
}
