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

  /** The key's int value (system property, else its registration's default), or the default when it has none. */
  /** A key's number; the key must be declared (registryKey) or given as a system property. */
  public static int intValue(String key) {
    int value = intValue(key, Integer.MIN_VALUE);
    if (value == Integer.MIN_VALUE) throw new IllegalArgumentException("Registry key " + key + " is not declared");
    return value;
  }

  public static int intValue(String key, int defaultValue) {
    String value = System.getProperty(key);
    if (value == null) {
      for (PluginRegistry.Registration r : PluginRegistry.getInstance().extensions("com.intellij.registryKey")) {
        if (key.equals(r.get("key"))) value = r.get("defaultValue");
      }
    }
    try {
      return value == null ? defaultValue : Integer.parseInt(value.trim());
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /** The key's value, or the default when the key is not defined. */
  public static boolean is(String key, boolean defaultValue) {
    try {
      return is(key);
    }
    catch (MissingResourceException e) {
      return defaultValue;
    }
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
