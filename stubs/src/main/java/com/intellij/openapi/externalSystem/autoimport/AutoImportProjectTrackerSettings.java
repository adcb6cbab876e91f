// Stand-in for the host platform.
package com.intellij.openapi.externalSystem.autoimport;

import com.intellij.openapi.project.Project;

/** A project's auto-reload setting; SELECTIVE until set. */
@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
public final class AutoImportProjectTrackerSettings implements ExternalSystemProjectTrackerSettings {
  private volatile AutoReloadType autoReloadType = AutoReloadType.SELECTIVE;

  public static AutoImportProjectTrackerSettings getInstance(Project project) {
    return project.getService(AutoImportProjectTrackerSettings.class);
  }

  @Override
  public AutoReloadType getAutoReloadType() {
    return autoReloadType;
  }

  @Override
  public void setAutoReloadType(AutoReloadType type) {
    autoReloadType = type;
  }
}
