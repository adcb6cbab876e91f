// Stand-in for the host platform.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;

/** What a link in a console opens. */
public interface HyperlinkInfo {
  void navigate(Project project);
}
