// Stand-in for the host platform: what a diff viewer is shown in (the project, and data kept for the viewers).
package com.intellij.diff;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.Nullable;

public class DiffContext extends UserDataHolderBase {
  private final Project myProject;

  public DiffContext(@Nullable Project project) {
    myProject = project;
  }

  public @Nullable Project getProject() {
    return myProject;
  }
}
