// Stand-in for the host platform.
package com.intellij.internal.statistic.eventLog.events;

/** The host's common event fields. */
public final class EventFields {
  public static final EventField<Boolean> Enabled = new EventField<>("enabled") {};

  /** The file type, recorded by its name. */
  public static final EventField<com.intellij.openapi.fileTypes.FileType> FileType = new EventField<>("file_type") {
    @Override
    public void addData(java.util.Map<String, Object> data, com.intellij.openapi.fileTypes.FileType value) {
      if (value != null) data.put(getName(), value.getName());
    }
  };

  /** A string field whose values the collector lists; the list tells the reader which values to expect. */
  public static EventField<String> String(String name, java.util.List<String> allowedValues) {
    return new EventField<>(name) {};
  }

  public static EventField<Integer> Int(String name) {
    return new EventField<>(name) {};
  }

  private EventFields() {}
}
