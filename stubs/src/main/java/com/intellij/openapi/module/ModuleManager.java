// Stand-in for the host platform: a project has no modules of its own kind here.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

public final class ModuleManager {
  private static final Module[] NONE = new Module[0];

  public static ModuleManager getInstance(Project project) {
    return new ModuleManager();
  }

  public Module[] getModules() {
    return NONE;
  }
}
