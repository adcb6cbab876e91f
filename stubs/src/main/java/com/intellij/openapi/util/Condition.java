// Stand-in for the host platform.
package com.intellij.openapi.util;

/** A test of one value. */
@FunctionalInterface
public interface Condition<T> extends java.util.function.Predicate<T> {
  boolean value(T t);

  @Override
  default boolean test(T t) {
    return value(t);
  }
}
