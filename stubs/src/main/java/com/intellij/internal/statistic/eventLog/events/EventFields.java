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
  public static StringEventField String(String name, java.util.List<String> allowedValues) {
    return new StringEventField(name);
  }

  /** A list of texts, each one of the allowed values. */
  public static EventField<java.util.List<String>> StringList(String name, java.util.List<String> allowedValues) {
    return new EventField<>(name) {};
  }

  public static IntEventField Int(String name) {
    return new IntEventField(name);
  }

  public static BooleanEventField Boolean(String name) {
    return new BooleanEventField(name);
  }

  /** A boolean field with a description of what it records. */
  public static BooleanEventField Boolean(String name, String description) {
    return new BooleanEventField(name);
  }

  /** The version of something, recorded as its text. */
  public static final EventField<String> Version = new EventField<>("version") {};

  /** An enum field, recorded by the constants' names. */
  public static <E extends Enum<E>> EnumEventField<E> Enum(String name, Class<E> enumClass) {
    return Enum(name, enumClass, Enum::name);
  }

  /** An enum field, recorded as the transform makes it. */
  public static <E extends Enum<E>> EnumEventField<E> Enum(String name, Class<E> enumClass, java.util.function.Function<? super E, String> transform) {
    return new EnumEventField<>(name, enumClass, transform);
  }

  public static <E extends Enum<E>> NullableEnumEventField<E> NullableEnum(String name, Class<E> enumClass, String description,
                                                                           java.util.function.Function<? super E, String> transform) {
    return new NullableEnumEventField<>(name, enumClass, transform);
  }

  /** A nullable enum field, recorded by the constant's name (Kotlin's reified form). */
  public static <E extends Enum<E>> NullableEnumEventField<E> NullableEnum(String name) {
    return new NullableEnumEventField<>(name, null, Enum::name);
  }

  /** A string field whose values the rule class checks. */
  public static <Rule> StringEventField StringValidatedByCustomRule(String name) {
    return new StringEventField(name);
  }

  /** An enum field, recorded by the constant's name. */
  public static <E extends Enum<E>> EnumEventField<E> Enum(String name) {
    return new EnumEventField<>(name);
  }

  /** An enum field with a description of what it records. */
  public static <E extends Enum<E>> EnumEventField<E> Enum(String name, String description) {
    return Enum(name);
  }

  /** An int field recorded as the greatest bound not above the value (the first bound for smaller ones). */
  public static PrimitiveEventField<Integer> BoundedInt(String name, int[] bounds) {
    return new PrimitiveEventField<>(name) {
      @Override
      public void addData(java.util.Map<String, Object> data, Integer value) {
        int bucket = bounds[0];
        for (int b : bounds) {
          if (value != null && b <= value) bucket = b;
        }
        data.put(getName(), bucket);
      }
    };
  }

  public static PrimitiveEventField<Long> Long(String name) {
    return new PrimitiveEventField<>(name) {};
  }

  public static PrimitiveEventField<Long> Long(String name, String description) {
    return Long(name);
  }

  /** A long recorded rounded to its first significant digit (to keep it anonymous). */
  public static PrimitiveEventField<Long> RoundedLong(String name) {
    return new PrimitiveEventField<>(name) {
      @Override
      public void addData(java.util.Map<String, Object> data, Long value) {
        data.put(getName(), value == null ? null : roundToOneDigit(value));
      }
    };
  }

  public static PrimitiveEventField<Integer> RoundedInt(String name) {
    return new PrimitiveEventField<>(name) {
      @Override
      public void addData(java.util.Map<String, Object> data, Integer value) {
        data.put(getName(), value == null ? null : (int)roundToOneDigit(value));
      }
    };
  }

  private static long roundToOneDigit(long value) {
    long abs = Math.abs(value);
    long scale = 1;
    while (abs >= 10) {
      abs /= 10;
      scale *= 10;
    }
    return Long.signum(value) * abs * scale;
  }

  /** An int recorded as the power of two it is at most (to keep it anonymous). */
  public static PrimitiveEventField<Integer> LogarithmicInt(String name) {
    return new PrimitiveEventField<>(name) {
      @Override
      public void addData(java.util.Map<String, Object> data, Integer value) {
        data.put(getName(), value == null || value <= 0 ? value : Integer.highestOneBit(value));
      }
    };
  }

  /** An int recorded within the range (clamped). */
  public static IntEventField LimitedInt(String name, kotlin.ranges.IntRange range) {
    return new IntEventField(name) {
      @Override
      public void addData(java.util.Map<String, Object> data, Integer value) {
        data.put(getName(), value == null ? null : Math.max(range.getFirst(), Math.min(range.getLast(), value)));
      }
    };
  }

  /** A string recorded as its hash. */
  public static StringEventField AnonymizedField(String name) {
    return new StringEventField(name) {
      @Override
      public void addData(java.util.Map<String, Object> data, String value) {
        data.put(getName(), value == null ? null : Integer.toHexString(value.hashCode()));
      }
    };
  }

  public static StringEventField ShortAnonymizedField(String name) {
    return AnonymizedField(name);
  }

  public static StringEventField StringValidatedByInlineRegexp(String name, String regexp) {
    return new StringEventField(name);
  }

  /** A class, recorded by its name. */
  public static EventField<Class<?>> Class(String name) {
    return new EventField<>(name) {
      @Override
      public void addData(java.util.Map<String, Object> data, Class<?> value) {
        data.put(getName(), value == null ? null : value.getName());
      }
    };
  }

  /** The language, recorded by its id. */
  public static final EventField<com.intellij.lang.Language> Language = new EventField<>("lang") {
    @Override
    public void addData(java.util.Map<String, Object> data, com.intellij.lang.Language value) {
      data.put(getName(), value == null ? null : value.getID());
    }
  };

  /** The plugin something comes from. */
  public static final EventField<com.intellij.internal.statistic.utils.PluginInfo> PluginInfo = new EventField<>("plugin") {
    @Override
    public void addData(java.util.Map<String, Object> data, com.intellij.internal.statistic.utils.PluginInfo value) {
      data.put(getName(), value == null ? null : value.toString());
    }
  };

  private EventFields() {}
}
