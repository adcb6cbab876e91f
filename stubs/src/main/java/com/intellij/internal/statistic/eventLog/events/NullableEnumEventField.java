// Stand-in for the host platform: an enum field that is left out for null.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.internal.statistic.eventLog.FeatureUsageData;

import java.util.function.Function;

public class NullableEnumEventField<T extends Enum<T>> extends PrimitiveEventField<T> {
  private final Function<? super T, String> myTransform;

  public NullableEnumEventField(String name, Class<T> enumClass, Function<? super T, String> transform) {
    super(name);
    myTransform = transform;
  }

  @Override
  public void addData(FeatureUsageData data, T value) {
    if (value != null) data.addData(getName(), myTransform.apply(value));
  }
}
