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

  /** Starts the activity as a step of the parent's (the host records its events as the parent's group's, flat). */
  public StructuredIdeActivity startedWithParent(Project project, StructuredIdeActivity parent) {
    return started(project);
  }

  /** A stage of the activity: an event recorded while the activity runs. */
  public com.intellij.internal.statistic.eventLog.events.VarargEventId registerStage(String stageName,
                                                                                   com.intellij.internal.statistic.eventLog.events.EventField<?>... fields) {
    return new com.intellij.internal.statistic.eventLog.events.VarargEventId(myGroup, myId + "." + stageName, fields);
  }
}
