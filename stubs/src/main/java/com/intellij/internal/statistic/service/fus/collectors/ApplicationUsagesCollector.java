// Stand-in for the host platform.
package com.intellij.internal.statistic.service.fus.collectors;

import com.intellij.internal.statistic.beans.MetricEvent;

import java.util.Set;

/** A collector the host polls for the application's state (registered as statistics.applicationUsagesCollector). */
public abstract class ApplicationUsagesCollector extends FeatureUsagesCollector {
  public abstract Set<MetricEvent> getMetrics();
}
