// Stand-in for the host platform: the project's file editor manager is of the Ex kind, as the host's is.
package com.intellij.host;

import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.project.Project;

public final class HostFileEditorManager extends FileEditorManagerEx {
  public HostFileEditorManager(Project project) {
    super(project);
  }
}
