// Stand-in for the host platform.
package com.intellij.util;

/** Takes a value. */
@FunctionalInterface
public interface Consumer<T> extends java.util.function.Consumer<T> {
  void consume(T t);

  @Override
  default void accept(T t) {
    consume(t);
  }
}
