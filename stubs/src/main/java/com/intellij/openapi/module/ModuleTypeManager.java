// Stand-in for the host platform: module types; the host knows the general one.
package com.intellij.openapi.module;

public final class ModuleTypeManager {
  private static final ModuleTypeManager INSTANCE = new ModuleTypeManager();
  private static final ModuleType GENERAL = new ModuleType("GENERAL_MODULE");

  public static ModuleTypeManager getInstance() {
    return INSTANCE;
  }

  public ModuleType getDefaultModuleType() {
    return GENERAL;
  }
}
