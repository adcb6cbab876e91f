// Stand-in for the host platform.
package com.intellij.internal.statistic.service.fus.collectors;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.openapi.project.Project;

import java.util.Set;

/** A collector the host polls for a project's state (registered as statistics.projectUsagesCollector). */
public abstract class ProjectUsagesCollector extends FeatureUsagesCollector {
  public abstract Set<MetricEvent> getMetrics(Project project);

  /** Whether the host polls getMetrics under a read action. */
  protected boolean requiresReadAccess() {
    return false;
  }
}
