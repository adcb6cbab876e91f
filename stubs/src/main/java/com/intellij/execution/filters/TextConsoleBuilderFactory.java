// Stand-in for the host platform.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

/** Makes console builders. */
public class TextConsoleBuilderFactory {
  private static final TextConsoleBuilderFactory INSTANCE = new TextConsoleBuilderFactory();

  public static TextConsoleBuilderFactory getInstance() {
    return INSTANCE;
  }

  public TextConsoleBuilder createBuilder(Project project) {
    return new TextConsoleBuilderImpl(project);
  }

  public TextConsoleBuilder createBuilder(Project project, GlobalSearchScope scope) {
    return new TextConsoleBuilderImpl(project, scope);
  }
}
