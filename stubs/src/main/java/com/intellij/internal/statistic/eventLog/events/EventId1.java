// Stand-in for the host platform.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.host.HostStatistics;
import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;

import java.util.HashMap;
import java.util.Map;

/** An event with one field. */
public class EventId1<T> {
  private final EventLogGroup group;
  private final String eventId;
  private final EventField<T> field;

  public EventId1(EventLogGroup group, String eventId, EventField<T> field) {
    this.group = group;
    this.eventId = eventId;
    this.field = field;
  }

  public String getEventId() {
    return eventId;
  }

  public void log(T value) {
    HostStatistics.record(group, eventId, data(value), false);
  }

  /** Logs the event for a project (recorded as the others: the project is not part of the data). */
  public void log(com.intellij.openapi.project.Project project, T value) {
    log(value);
  }

  public MetricEvent metric(T value) {
    return new MetricEvent(eventId, data(value));
  }

  private Map<String, Object> data(T value) {
    Map<String, Object> data = new HashMap<>();
    field.addData(data, value);
    return data;
  }
}
