// Stand-in for the host platform: asks the files open in editors to be parsed again.
package com.intellij.util;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;

public final class FileContentUtil {
  private FileContentUtil() {}

  public static void reparseOpenedFiles() {
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      FileContentUtilCore.reparseFiles(FileEditorManager.getInstance(project).getOpenFiles());
    }
  }
}
