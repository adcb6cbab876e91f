// Stand-in for the host platform.
package com.intellij.execution.filters;

import com.intellij.execution.ui.ConsoleView;

/** Builds a console with the filters added to it. */
public abstract class TextConsoleBuilder {
  public abstract ConsoleView getConsole();

  public abstract void addFilter(Filter filter);

  public abstract void setViewer(boolean isViewer);
}
