// Stand-in for the host platform.
package com.intellij.openapi.util.registry;

/** The registry of the application (its keys as Registry reads them). */
public final class RegistryManager {
  private static final RegistryManager INSTANCE = new RegistryManager();

  public static RegistryManager getInstance() {
    return INSTANCE;
  }

  public boolean is(String key) {
    return Registry.is(key);
  }
}
