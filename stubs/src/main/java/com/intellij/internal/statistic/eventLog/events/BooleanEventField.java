// Stand-in for the host platform: a boolean field of a usage event.
package com.intellij.internal.statistic.eventLog.events;

public class BooleanEventField extends PrimitiveEventField<Boolean> {
  public BooleanEventField(String name) {
    super(name);
  }
}
