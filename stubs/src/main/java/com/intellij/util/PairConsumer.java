// Stand-in for the host platform.
package com.intellij.util;

/** Takes two values. */
@FunctionalInterface
public interface PairConsumer<S, T> {
  void consume(S s, T t);
}
