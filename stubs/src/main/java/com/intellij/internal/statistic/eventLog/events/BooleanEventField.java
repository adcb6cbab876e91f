// Stand-in for the host platform: a boolean field of a usage event.
package com.intellij.internal.statistic.eventLog.events;

public class BooleanEventField extends PrimitiveEventField<Boolean> {
  public BooleanEventField(String name) {
    super(name);
  }

  /** Boolean fields of one name are one field (an event that registered one takes the other's data). */
  @Override
  public boolean equals(Object other) {
    return other instanceof BooleanEventField field && java.util.Objects.equals(field.getName(), getName());
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hashCode(getName());
  }
}
