// Stand-in for the host platform: the event a value is checked in.
package com.intellij.internal.statistic.eventLog.validator.rules;

import java.util.Map;

public final class EventContext {
  public final String eventId;
  public final Map<String, Object> eventData;

  public EventContext(String eventId, Map<String, Object> eventData) {
    this.eventId = eventId;
    this.eventData = eventData;
  }
}
