// Stand-in for the host platform.
package com.intellij.openapi.util;

import java.util.Objects;
import java.util.function.Predicate;

public final class Predicates {
  private Predicates() {
  }

  public static <T> Predicate<T> alwaysTrue() {
    return t -> true;
  }

  public static <T> Predicate<T> nonNull() {
    return Objects::nonNull;
  }
}
