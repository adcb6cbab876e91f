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
    data.put(name, value);
  }
}
