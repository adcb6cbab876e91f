// Stand-in for the host platform.
package com.intellij.openapi.util;

/** A computation that may throw. */
@FunctionalInterface
public interface ThrowableComputable<T, E extends Throwable> {
  T compute() throws E;
}
