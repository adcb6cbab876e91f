// Stand-in for the host platform.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.host.HostStatistics;
import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;

import java.util.Map;

/** An event without fields. */
public class EventId {
  private final EventLogGroup group;
  private final String eventId;

  public EventId(EventLogGroup group, String eventId) {
    this.group = group;
    this.eventId = eventId;
  }

  public String getEventId() {
    return eventId;
  }

  public void log() {
    HostStatistics.record(group, eventId, Map.of(), false);
  }

  /** Logs the event for a project (recorded as the others: the project is not part of the data). */
  public void log(com.intellij.openapi.project.Project project) {
    log();
  }

  public MetricEvent metric() {
    return new MetricEvent(eventId, Map.of());
  }
}
