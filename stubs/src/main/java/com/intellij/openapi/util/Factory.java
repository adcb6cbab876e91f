// Stand-in for the host platform.
package com.intellij.openapi.util;

/** Makes a value. */
@FunctionalInterface
public interface Factory<T> {
  T create();
}
