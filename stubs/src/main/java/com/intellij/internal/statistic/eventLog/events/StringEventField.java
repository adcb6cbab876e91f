// Stand-in for the host platform: a string field of a usage event (its values checked by a rule or a list).
package com.intellij.internal.statistic.eventLog.events;

public class StringEventField extends PrimitiveEventField<String> {
  public StringEventField(String name) {
    super(name);
  }
}
