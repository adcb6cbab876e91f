// Stand-in for the host platform.
package com.intellij.openapi.components;

public final class StoragePathMacros {
  /** The project's per-user file, .idea/workspace.xml. */
  public static final String WORKSPACE_FILE = "$WORKSPACE_FILE$";
  public static final String PRODUCT_WORKSPACE_FILE = "$PRODUCT_WORKSPACE_FILE$";

  private StoragePathMacros() {}
}
