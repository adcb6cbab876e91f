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

  public boolean asBoolean() {
    return Registry.is(key);
  }
}
