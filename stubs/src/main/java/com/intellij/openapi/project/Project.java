// Stand-in for the host platform.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;

public interface Project extends ComponentManager {
  String getName();

  String getBasePath();

  String getLocationHash();

  boolean isOpen();

  boolean isDefault();
}
