// Stand-in for the host platform.
package com.intellij.openapi.util;

/** A test of one value. */
@FunctionalInterface
public interface Condition<T> {
  boolean value(T t);
}
