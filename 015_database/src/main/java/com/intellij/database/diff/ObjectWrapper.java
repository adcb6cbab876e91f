package com.intellij.database.diff;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A cell value of a compared table, equal to another by the grid's rule for values (not by the value's own equals). */
public final class ObjectWrapper {
  public interface HasherAndComparator<T> {
    boolean equals(T o1, T o2);

    int hash(T o);
  }

  private final Object myValue;
  private final HasherAndComparator<Object> myHasher;

  public ObjectWrapper(@Nullable Object value, @NotNull HasherAndComparator<Object> hasher) {
    myValue = value;
    myHasher = hasher;
  }

  public @Nullable Object getValue() {
    return myValue;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ObjectWrapper other && myHasher.equals(myValue, other.myValue);
  }

  @Override
  public int hashCode() {
    return myHasher.hash(myValue);
  }

  @Override
  public String toString() {
    return String.valueOf(myValue);
  }
}
