// Stand-in for the host platform.
package com.intellij.openapi.util;

import com.intellij.util.Function;

public final class Conditions {
  private Conditions() {}

  public static <T> Condition<T> alwaysTrue() {
    return t -> true;
  }

  public static <T> Condition<T> alwaysFalse() {
    return t -> false;
  }

  public static <T> Condition<T> notNull() {
    return t -> t != null;
  }

  public static <T> Condition<T> not(Condition<? super T> c) {
    return t -> !c.value(t);
  }

  public static <T> Condition<T> or(Condition<? super T> c1, Condition<? super T> c2) {
    return t -> c1.value(t) || c2.value(t);
  }

  public static <T> Condition<T> and(Condition<? super T> c1, Condition<? super T> c2) {
    return t -> c1.value(t) && c2.value(t);
  }

  public static <T> Condition<T> instanceOf(Class<?> clazz) {
    return t -> clazz.isInstance(t);
  }

  public static <T> Condition<T> instanceOf(Class<?>... classes) {
    return t -> {
      for (Class<?> c : classes) if (c.isInstance(t)) return true;
      return false;
    };
  }

  public static <A, B> Condition<A> compose(Function<? super A, B> fun, Condition<? super B> condition) {
    return a -> condition.value(fun.fun(a));
  }

  public static <T> Condition<T> equalTo(Object value) {
    return t -> java.util.Objects.equals(t, value);
  }
}
