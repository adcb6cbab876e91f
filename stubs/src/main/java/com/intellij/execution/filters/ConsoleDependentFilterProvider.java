// Stand-in for the host platform.
package com.intellij.execution.filters;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

/** Gives the filters a new console gets, depending on the console; registered at com.intellij.consoleFilterProvider. */
public abstract class ConsoleDependentFilterProvider {
  public static final com.intellij.openapi.extensions.ExtensionPointName<ConsoleDependentFilterProvider> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.consoleFilterProvider");

  public abstract Filter[] getDefaultFilters(ConsoleView consoleView, Project project, GlobalSearchScope scope);
}
