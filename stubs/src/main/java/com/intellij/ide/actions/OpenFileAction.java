// Stand-in for the host platform: opens a file of the file system in an editor.
package com.intellij.ide.actions;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

public final class OpenFileAction {
  private OpenFileAction() {
  }

  /** Opens the file at the path in an editor of the project; nothing when there is no such file. */
  public static void openFile(String filePath, Project project) {
    VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(filePath);
    if (file != null) FileEditorManager.getInstance(project).openFile(file, true);
  }
}
