// Stand-in for the host platform.
package com.intellij.execution.filters;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import java.util.ArrayList;
import java.util.List;

/** Builds a plain text console for a project. */
public class TextConsoleBuilderImpl extends TextConsoleBuilder {
  private final Project project;
  private final GlobalSearchScope scope;
  private final List<Filter> filters = new ArrayList<>();
  private boolean viewer;
  private boolean usePredefinedMessageFilter = true;

  public TextConsoleBuilderImpl(Project project) {
    this(project, GlobalSearchScope.allScope(project));
  }

  public TextConsoleBuilderImpl(Project project, GlobalSearchScope scope) {
    this.project = project;
    this.scope = scope;
  }

  protected ConsoleView createConsole() {
    return new ConsoleViewImpl(project, scope, viewer, usePredefinedMessageFilter);
  }

  @Override
  public ConsoleView getConsole() {
    ConsoleView console = createConsole();
    if (console instanceof ConsoleViewImpl impl) filters.forEach(impl::addMessageFilter);
    return console;
  }

  @Override
  public void addFilter(Filter filter) {
    filters.add(filter);
  }

  @Override
  public void setViewer(boolean isViewer) {
    viewer = isViewer;
  }

  public void setUsePredefinedMessageFilter(boolean use) {
    usePredefinedMessageFilter = use;
  }

  protected Project getProject() {
    return project;
  }

  protected GlobalSearchScope getScope() {
    return scope;
  }

  protected boolean isViewer() {
    return viewer;
  }

  protected boolean isUsePredefinedMessageFilter() {
    return usePredefinedMessageFilter;
  }
}
