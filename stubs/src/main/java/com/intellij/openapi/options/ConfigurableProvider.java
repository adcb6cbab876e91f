// Stand-in for the host platform.
package com.intellij.openapi.options;

/** Creates a settings page, when one can be made. */
public abstract class ConfigurableProvider {
  public abstract Configurable createConfigurable();

  public boolean canCreateConfigurable() {
    return true;
  }
}
