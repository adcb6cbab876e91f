// Stand-in for the host platform.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.host.HostStatistics;
import com.intellij.internal.statistic.eventLog.EventLogGroup;

import java.util.HashMap;
import java.util.Map;

/** An event with three fields. */
public class EventId3<T1, T2, T3> {
  private final EventLogGroup group;
  private final String eventId;
  private final EventField<T1> field1;
  private final EventField<T2> field2;
  private final EventField<T3> field3;

  public EventId3(EventLogGroup group, String eventId, EventField<T1> field1, EventField<T2> field2, EventField<T3> field3) {
    this.group = group;
    this.eventId = eventId;
    this.field1 = field1;
    this.field2 = field2;
    this.field3 = field3;
  }

  public void log(com.intellij.openapi.project.Project project, T1 value1, T2 value2, T3 value3) {
    log(value1, value2, value3);
  }

  public com.intellij.internal.statistic.beans.MetricEvent metric(T1 value1, T2 value2, T3 value3) {
    Map<String, Object> data = new HashMap<>();
    field1.addData(data, value1);
    field2.addData(data, value2);
    field3.addData(data, value3);
    return new com.intellij.internal.statistic.beans.MetricEvent(eventId, data);
  }

  public void log(T1 value1, T2 value2, T3 value3) {
    Map<String, Object> data = new HashMap<>();
    field1.addData(data, value1);
    field2.addData(data, value2);
    field3.addData(data, value3);
    HostStatistics.record(group, eventId, data, false);
  }
}
