// Stand-in for the host platform.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Function;

public final class ObjectUtils {
  private ObjectUtils() {}

  /** A marker object that stands for null where null is not allowed. */
  public static final Object NULL = new Object() {
    @Override
    public String toString() {
      return "ObjectUtils.NULL";
    }
  };

  public static <T> T tryCast(Object obj, Class<T> clazz) {
    return clazz.isInstance(obj) ? clazz.cast(obj) : null;
  }

  public static <T> T notNull(T value) {
    if (value == null) throw new NullPointerException();
    return value;
  }

  public static <T> T notNull(T value, T defaultValue) {
    return value == null ? defaultValue : value;
  }

  /** The value, or the factory's when it is null. */
  public static <T> T notNull(T value, java.util.function.Supplier<? extends T> defaultValue) {
    return value == null ? defaultValue.get() : value;
  }

  public static <T> @NotNull T chooseNotNull(@Nullable T first, @NotNull T second) {
    return first != null ? first : second;
  }

  @SafeVarargs
  public static <T> T coalesce(T... values) {
    for (T value : values) if (value != null) return value;
    return null;
  }

  public static <T, S> S doIfNotNull(T obj, Function<? super T, ? extends S> action) {
    return obj == null ? null : action.apply(obj);
  }

  public static <T> T assertNotNull(T value) {
    return notNull(value);
  }

  public static <T> T nullizeByCondition(T obj, java.util.function.Predicate<? super T> condition) {
    return condition.test(obj) ? null : obj;
  }

  public static Object sentinel(String name) {
    return new Object() {
      @Override
      public String toString() {
        return name;
      }
    };
  }
}
