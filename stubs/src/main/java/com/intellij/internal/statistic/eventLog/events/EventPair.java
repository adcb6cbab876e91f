// Stand-in for the host platform.
package com.intellij.internal.statistic.eventLog.events;

import java.util.Map;

/** A field of an event with its value. */
public record EventPair<T>(EventField<T> field, T data) {
  void addData(Map<String, Object> map) {
    field.addData(map, data);
  }
}
