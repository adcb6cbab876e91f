// Stand-in for the host platform.
package com.intellij.openapi.externalSystem.autoimport;

/** When the build-system model of a project reloads by itself. */
public interface ExternalSystemProjectTrackerSettings {
  enum AutoReloadType { ALL, SELECTIVE, NONE }

  AutoReloadType getAutoReloadType();

  void setAutoReloadType(AutoReloadType type);
}
