// Stand-in for the host platform.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.host.HostStatistics;
import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.openapi.project.Project;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An event with any of its registered fields. */
public class VarargEventId {
  private final EventLogGroup group;
  private final String eventId;
  private final List<EventField<?>> fields;

  public VarargEventId(EventLogGroup group, String eventId, EventField<?>... fields) {
    this.group = group;
    this.eventId = eventId;
    this.fields = List.of(fields);
  }

  public String getEventId() {
    return eventId;
  }

  public MetricEvent metric(List<EventPair<?>> pairs) {
    return new MetricEvent(eventId, data(pairs));
  }

  public MetricEvent metric(EventPair<?>... pairs) {
    return metric(List.of(pairs));
  }

  /** Records the event with the pairs' data. */
  public void log(EventPair<?>... pairs) {
    HostStatistics.record(group, eventId, data(List.of(pairs)), false);
  }

  public void log(Project project, EventPair<?>... pairs) {
    log(pairs);
  }

  /** Records the event with the data of the pairs of the list. */
  public void log(List<? extends EventPair<?>> pairs) {
    HostStatistics.record(group, eventId, data(List.copyOf(pairs)), false);
  }

  /** Records the event as a state event (the project is not part of the data). */
  public void logState(Project project, List<EventPair<?>> pairs) {
    HostStatistics.record(group, eventId, data(pairs), true);
  }

  private Map<String, Object> data(List<EventPair<?>> pairs) {
    Map<String, Object> data = new HashMap<>();
    for (EventPair<?> pair : pairs) {
      if (!fields.contains(pair.field())) throw new IllegalArgumentException("Field " + pair.field().getName() + " is not registered for " + eventId);
      pair.addData(data);
    }
    return data;
  }
}
