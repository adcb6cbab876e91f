package com.intellij.clion.embedded.debugger.peripheralview;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/** The enumerated values of a field for reading or for writing. */
public class SvdEnum {
  public static final class SvdEnumValue {
    private final String myName;
    private final long myValue;

    public SvdEnumValue(@NotNull String name, long value) {
      myName = name;
      myValue = value;
    }

    public @NotNull String getName() {
      return myName;
    }

    public long getValue() {
      return myValue;
    }
  }

  private final List<SvdEnumValue> myValues;

  public SvdEnum(@NotNull List<SvdEnumValue> values) {
    myValues = values;
  }

  public boolean isEmpty() {
    return myValues.isEmpty();
  }

  public @NotNull List<String> getDisplayValues() {
    List<String> names = new ArrayList<>();
    for (SvdEnumValue value : myValues) names.add(value.getName());
    return names;
  }

  public @Nullable SvdEnumValue getEnumValue(@NotNull String name) {
    for (SvdEnumValue value : myValues) {
      if (value.getName().equals(name)) return value;
    }
    return null;
  }

  public @Nullable SvdEnumValue findByValue(long number) {
    for (SvdEnumValue value : myValues) {
      if (value.getValue() == number) return value;
    }
    return null;
  }
}
