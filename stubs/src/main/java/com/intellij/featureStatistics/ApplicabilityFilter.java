// Stand-in for the host platform.
package com.intellij.featureStatistics;

import com.intellij.openapi.project.Project;

/** Tells whether the features of an id prefix may be offered (as tips) in a project. */
public interface ApplicabilityFilter {
  boolean isApplicable(String featureId, Project project);

  String getPrefix();
}
