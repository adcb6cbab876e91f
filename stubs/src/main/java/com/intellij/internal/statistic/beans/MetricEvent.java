// Stand-in for the host platform.
package com.intellij.internal.statistic.beans;

import java.util.Map;
import java.util.Objects;

/** One state metric an application collector reports: the event id and its data. */
public final class MetricEvent {
  private final String eventId;
  private final Map<String, Object> data;

  public MetricEvent(String eventId, Map<String, Object> data) {
    this.eventId = eventId;
    this.data = Map.copyOf(data);
  }

  public String getEventId() {
    return eventId;
  }

  public Map<String, Object> getData() {
    return data;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof MetricEvent m && eventId.equals(m.eventId) && data.equals(m.data);
  }

  @Override
  public int hashCode() {
    return Objects.hash(eventId, data);
  }

  @Override
  public String toString() {
    return eventId + " " + data;
  }
}
