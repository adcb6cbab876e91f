// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public class CommonDataKeys {
  public static final DataKey<Project> PROJECT = DataKey.create("project");
  public static final DataKey<com.intellij.openapi.editor.Editor> EDITOR = DataKey.create("editor");
  public static final DataKey<com.intellij.openapi.vfs.VirtualFile> VIRTUAL_FILE = PlatformCoreDataKeys.VIRTUAL_FILE;
}
