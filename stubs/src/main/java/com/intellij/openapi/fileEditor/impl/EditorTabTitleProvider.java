// Stand-in for the host platform: gives the title of a file's editor tab (registered as editorTabTitleProvider; null: the file's name).
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface EditorTabTitleProvider {
  ExtensionPointName<EditorTabTitleProvider> EP_NAME = ExtensionPointName.create("com.intellij.editorTabTitleProvider");

  String getEditorTabTitle(Project project, VirtualFile file);
}
