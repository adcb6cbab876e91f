// Stand-in for the host platform.
package com.intellij.util;

/** Takes three values. */
@FunctionalInterface
public interface TriConsumer<A, B, C> {
  void accept(A a, B b, C c);
}
