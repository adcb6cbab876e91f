// Stand-in for the host platform.
package com.intellij.openapi.util.registry;

/** One registry key, read when asked. */
public final class RegistryValue {
  private final String key;

  RegistryValue(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }

  public int asInteger() {
    return Registry.intValue(key);
  }

  /** Whether the key is given a value (as a system property) other than its registration's default. */
  public boolean isChangedFromDefault() {
    String value = System.getProperty(key);
    if (value == null) return false;
    for (com.intellij.host.PluginRegistry.Registration r : com.intellij.host.PluginRegistry.getInstance().extensions("com.intellij.registryKey")) {
      if (key.equals(r.get("key"))) return !value.trim().equals(r.get("defaultValue"));
    }
    return true;
  }

  public boolean asBoolean() {
    return Registry.is(key);
  }
}
