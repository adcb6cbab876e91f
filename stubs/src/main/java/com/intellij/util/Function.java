// Stand-in for the host platform.
package com.intellij.util;

/** A function of one value. */
@FunctionalInterface
public interface Function<Param, Result> extends java.util.function.Function<Param, Result> {
  Result fun(Param param);

  @Override
  default Result apply(Param param) {
    return fun(param);
  }

  /** A function from a type to itself. */
  @FunctionalInterface
  interface Mono<T> extends Function<T, T> {}
}
