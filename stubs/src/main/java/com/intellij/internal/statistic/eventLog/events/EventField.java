// Stand-in for the host platform.
package com.intellij.internal.statistic.eventLog.events;

import java.util.Map;

/** A named field of a usage event. */
public abstract class EventField<T> {
  private final String name;

  protected EventField(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void addData(Map<String, Object> data, T value) {
    addData(new com.intellij.internal.statistic.eventLog.FeatureUsageData(data), value);
  }

  /** Records the value into the event's data (the name and the value as it is). */
  public void addData(com.intellij.internal.statistic.eventLog.FeatureUsageData data, T value) {
    data.getData().put(name, value);
  }

  public EventPair<T> with(T value) {
    return new EventPair<>(this, value);
  }
}
