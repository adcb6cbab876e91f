// Stand-in for the host platform.
package com.intellij.psi.search;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;

/** The files a run's console links may point to: the whole project. */
public final class ExecutionSearchScopes {
  private ExecutionSearchScopes() {}

  public static GlobalSearchScope executionScope(Project project, RunProfile runProfile) {
    return GlobalSearchScope.allScope(project);
  }
}
