// Stand-in for the host platform: a string field of a usage event recorded as its hash.
package com.intellij.internal.statistic.eventLog.events;

public class AnonymizedEventField extends StringEventField {
  public AnonymizedEventField(String name) {
    super(name);
  }

  @Override
  public void addData(java.util.Map<String, Object> data, String value) {
    data.put(getName(), value == null ? null : Integer.toHexString(value.hashCode()));
  }
}
