// Stand-in for the host platform: a consumer whose work may throw.
package com.intellij.util;

public interface ThrowableConsumer<T, E extends Throwable> {
  void consume(T t) throws E;
}
