package com.intellij.database.model.meta;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Function;

/** The type of property values: their class and their conversion from and to text. */
public class BasicMetaType<T> {
  public final @NotNull Class<T> valueClass;
  public final @NotNull Function<? super String, ? extends T> importer;
  /** A value to text. */
  public final @NotNull Conversion exporter;
  /** How values of the type are compared (by equals). */
  public final @NotNull ValueEquality<T> hStrategy = java.util.Objects::equals;

  /** Tells whether two values of the type are the same. */
  @FunctionalInterface
  public interface ValueEquality<T> {
    boolean equals(@Nullable T a, @Nullable T b);
  }

  /** A conversion of a value of the type to text, whose result the caller types. */
  public interface Conversion {
    <R> R apply(Object value);
  }

  protected BasicMetaType(@NotNull Class<T> valueClass, @NotNull Function<? super String, ? extends T> fromString,
                          @NotNull Function<? super T, String> toString) {
    this.valueClass = valueClass;
    importer = fromString;
    exporter = new Conversion() {
      @Override
      @SuppressWarnings("unchecked")
      public <R> R apply(Object value) {
        return (R)toString.apply((T)value);
      }
    };
  }

  public static @NotNull <T> BasicMetaType<T> createType(@NotNull Class<T> valueClass, @NotNull Function<? super String, ? extends T> fromString,
                                                         @NotNull Function<? super T, String> toString) {
    return new BasicMetaType<>(valueClass, fromString, toString);
  }

  /** Whether the values of the type are of the class. */
  public boolean isKindOf(@NotNull Class<?> c) {
    return c.isAssignableFrom(getBoxedValueClass());
  }

  public @NotNull Class<T> getValueClass() {
    return valueClass;
  }

  /** The class of the values, primitive classes boxed. */
  @SuppressWarnings("unchecked")
  public @NotNull Class<T> getBoxedValueClass() {
    if (!valueClass.isPrimitive()) return valueClass;
    Class<?> c = valueClass == boolean.class ? Boolean.class : valueClass == int.class ? Integer.class : valueClass == long.class ? Long.class :
                 valueClass == double.class ? Double.class : valueClass == float.class ? Float.class : valueClass == short.class ? Short.class :
                 valueClass == byte.class ? Byte.class : Character.class;
    return (Class<T>)c;
  }

  public @Nullable T fromString(@Nullable String text) {
    return text == null ? null : importer.apply(text);
  }

  public @Nullable String toString(@Nullable T value) {
    return value == null ? null : exporter.apply(value);
  }

  /** A type of collections whose elements are of the element type. */
  public static class CollectionMetaType<E, C> extends BasicMetaType<C> {
    public final @NotNull BasicMetaType<E> elementType;

    @SuppressWarnings("unchecked")
    public CollectionMetaType(@NotNull Class<?> collectionClass, @NotNull BasicMetaType<E> elementType,
                              @NotNull Function<? super String, ? extends C> fromString, @NotNull Function<? super C, String> toString) {
      super((Class<C>)collectionClass, fromString, toString);
      this.elementType = elementType;
    }

    public static @NotNull CollectionMetaType<?, ?> from(@NotNull BasicMetaType<?> type) {
      return (CollectionMetaType<?, ?>)type;
    }
  }
}
