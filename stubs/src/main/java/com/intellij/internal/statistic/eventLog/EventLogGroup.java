// Stand-in for the host platform.
package com.intellij.internal.statistic.eventLog;

import com.intellij.internal.statistic.eventLog.events.EventField;
import com.intellij.internal.statistic.eventLog.events.EventId;
import com.intellij.internal.statistic.eventLog.events.EventId1;
import com.intellij.internal.statistic.eventLog.events.EventId2;
import com.intellij.internal.statistic.eventLog.events.EventId3;

/** A group of usage events, by id and version. */
public class EventLogGroup {
  private final String id;
  private final int version;

  public EventLogGroup(String id, int version) {
    this.id = id;
    this.version = version;
  }

  /** A group of the named recorder (the host keeps all recorders' events together). */
  public EventLogGroup(String id, int version, String recorder) {
    this(id, version);
  }

  public String getId() {
    return id;
  }

  public int getVersion() {
    return version;
  }

  /** An activity with a start and a finish, each recorded as an event ("ID.started", "ID.finished"). */
  public com.intellij.internal.statistic.IdeActivityDefinition registerIdeActivity(String activityName) {
    return new com.intellij.internal.statistic.IdeActivityDefinition(this, activityName);
  }

  /** An activity whose start and finish carry the given fields (the host records whatever fields a finish gives). */
  public com.intellij.internal.statistic.IdeActivityDefinition registerIdeActivity(String activityName, EventField<?>[] startFields,
                                                                                  EventField<?>[] finishFields) {
    return registerIdeActivity(activityName);
  }

  /** An activity that runs as a step of the parent activity (the host records its events as any activity's). */
  public com.intellij.internal.statistic.IdeActivityDefinition registerIdeActivity(String activityName, EventField<?>[] startFields,
                                                                                  EventField<?>[] finishFields,
                                                                                  com.intellij.internal.statistic.IdeActivityDefinition parentActivity,
                                                                                  boolean subStepWithStepId) {
    return registerIdeActivity(activityName);
  }

  public EventId registerEvent(String eventId) {
    return new EventId(this, eventId);
  }

  public <T> EventId1<T> registerEvent(String eventId, EventField<T> field) {
    return new EventId1<>(this, eventId, field);
  }

  public <T1, T2> EventId2<T1, T2> registerEvent(String eventId, EventField<T1> field1, EventField<T2> field2) {
    return new EventId2<>(this, eventId, field1, field2);
  }

  public com.intellij.internal.statistic.eventLog.events.VarargEventId registerVarargEvent(String eventId, EventField<?>... fields) {
    return new com.intellij.internal.statistic.eventLog.events.VarargEventId(this, eventId, fields);
  }

  public <T1, T2, T3> EventId3<T1, T2, T3> registerEvent(String eventId, EventField<T1> field1, EventField<T2> field2,
                                                         EventField<T3> field3) {
    return new EventId3<>(this, eventId, field1, field2, field3);
  }
}
