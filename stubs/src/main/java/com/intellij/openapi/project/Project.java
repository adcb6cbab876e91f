// Stand-in for the host platform.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;

public interface Project extends ComponentManager {
  String getName();

  String getBasePath();

  /** The project's folder. */
  default com.intellij.openapi.vfs.VirtualFile getBaseDir() {
    return getBasePath() == null ? null : com.intellij.host.HostVirtualFile.of(java.nio.file.Path.of(getBasePath()));
  }

  String getLocationHash();

  boolean isOpen();

  boolean isDefault();
}
