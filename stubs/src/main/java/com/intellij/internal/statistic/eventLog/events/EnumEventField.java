// Stand-in for the host platform: an enum field of a usage event, recorded as its transform makes it.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.internal.statistic.eventLog.FeatureUsageData;

import java.util.function.Function;

public class EnumEventField<T extends Enum<T>> extends PrimitiveEventField<T> {
  private final Class<T> myEnumClass;
  private final Function<? super T, String> myTransform;

  public EnumEventField(String name, Class<T> enumClass, Function<? super T, String> transform) {
    super(name);
    myEnumClass = enumClass;
    myTransform = transform;
  }

  /** Recorded by the constant's name; the enum class is not known (Kotlin's reified form). */
  public EnumEventField(String name) {
    this(name, null, Enum::name);
  }

  public Class<T> getEnumClass() {
    return myEnumClass;
  }

  @Override
  public void addData(FeatureUsageData data, T value) {
    if (value != null) data.addData(getName(), myTransform.apply(value));
  }
}
