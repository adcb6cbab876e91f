// Stand-in for the host platform: an int field of a usage event.
package com.intellij.internal.statistic.eventLog.events;

public class IntEventField extends PrimitiveEventField<Integer> {
  public IntEventField(String name) {
    super(name);
  }
}
