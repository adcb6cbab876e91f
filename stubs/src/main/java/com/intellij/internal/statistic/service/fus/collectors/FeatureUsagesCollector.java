// Stand-in for the host platform.
package com.intellij.internal.statistic.service.fus.collectors;

import com.intellij.internal.statistic.eventLog.EventLogGroup;

/** A usage collector: the group its events belong to. */
public abstract class FeatureUsagesCollector {
  public abstract EventLogGroup getGroup();
}
