// Stand-in for the host platform.
package com.intellij.openapi.util;

/** Two values of one type. */
public class Couple<T> extends Pair<T, T> {
  private static final Couple<?> EMPTY = new Couple<>(null, null);

  public Couple(T first, T second) {
    super(first, second);
  }

  public static <T> Couple<T> of(T first, T second) {
    return new Couple<>(first, second);
  }

  @SuppressWarnings("unchecked")
  public static <T> Couple<T> getEmpty() {
    return (Couple<T>)EMPTY;
  }
}
