// Stand-in for the host platform: the console of a build's output in the Build tool window.
package com.intellij.build;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.openapi.project.Project;

public class BuildTextConsoleView extends ConsoleViewImpl {
  public BuildTextConsoleView(Project project, boolean viewer) {
    super(project, viewer);
  }
}
