// Stand-in for the host platform: gives the colour of a file's editor tab and of its node in the project view (registered as
// editorTabColorProvider; null: the default; the "editor" and "projectview" commands print what the first one gives).
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Color;

public interface EditorTabColorProvider {
  ExtensionPointName<EditorTabColorProvider> EP_NAME = ExtensionPointName.create("com.intellij.editorTabColorProvider");

  @Nullable Color getEditorTabColor(@NotNull Project project, @NotNull VirtualFile file);

  default @Nullable Color getProjectViewColor(@NotNull Project project, @NotNull VirtualFile file) {
    return null;
  }
}
