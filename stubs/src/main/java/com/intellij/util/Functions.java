// Stand-in for the host platform.
package com.intellij.util;

import com.intellij.openapi.util.Pair;

public final class Functions {
  private Functions() {}

  public static <A> Function.Mono<A> id() {
    return a -> a;
  }

  public static <A> Function.Mono<A> identity() {
    return a -> a;
  }

  public static <A> Function<Pair<A, ?>, A> pairFirst() {
    return p -> p.first;
  }

  public static <B> Function<Pair<?, B>, B> pairSecond() {
    return p -> p.second;
  }
}
