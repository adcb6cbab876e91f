// Stand-in for the host platform.
package com.intellij.internal.statistic;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.openapi.project.Project;

/** An activity of a usage-statistics group: its start and its finish are recorded as events. */
public final class IdeActivityDefinition {
  private final EventLogGroup myGroup;
  private final String myId;

  public IdeActivityDefinition(EventLogGroup group, String id) {
    myGroup = group;
    myId = id;
  }

  public StructuredIdeActivity started(Project project) {
    com.intellij.host.HostStatistics.record(myGroup, myId + ".started", java.util.Map.of(), false);
    return new StructuredIdeActivity(myGroup, myId);
  }
}
