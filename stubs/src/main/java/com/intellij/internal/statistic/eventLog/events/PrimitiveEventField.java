// Stand-in for the host platform: a field of a single value, with the rules its values are checked by.
package com.intellij.internal.statistic.eventLog.events;

import java.util.List;

public abstract class PrimitiveEventField<T> extends EventField<T> {
  protected PrimitiveEventField(String name) {
    super(name);
  }

  protected PrimitiveEventField() {
    super(null);
  }

  public List<String> getValidationRule() {
    return List.of();
  }
}
