// Stand-in for the host platform.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.host.HostStatistics;
import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;

import java.util.HashMap;
import java.util.Map;

/** An event with two fields. */
public class EventId2<T1, T2> {
  private final EventLogGroup group;
  private final String eventId;
  private final EventField<T1> field1;
  private final EventField<T2> field2;

  public EventId2(EventLogGroup group, String eventId, EventField<T1> field1, EventField<T2> field2) {
    this.group = group;
    this.eventId = eventId;
    this.field1 = field1;
    this.field2 = field2;
  }

  public void log(com.intellij.openapi.project.Project project, T1 value1, T2 value2) {
    log(value1, value2);
  }

  public void log(T1 value1, T2 value2) {
    HostStatistics.record(group, eventId, data(value1, value2), false);
  }

  public MetricEvent metric(T1 value1, T2 value2) {
    return new MetricEvent(eventId, data(value1, value2));
  }

  private Map<String, Object> data(T1 value1, T2 value2) {
    Map<String, Object> data = new HashMap<>();
    field1.addData(data, value1);
    field2.addData(data, value2);
    return data;
  }
}
