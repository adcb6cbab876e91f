// Stand-in for the host platform: a pointer that gives an object again later (or null when it is gone).
package com.intellij.model;

import java.util.function.Function;
import java.util.function.Supplier;

public interface Pointer<T> {
  T dereference();

  static <T> Pointer<T> hardPointer(T value) {
    return () -> value;
  }

  static <T, U> Pointer<T> delegatingPointer(Pointer<? extends U> underlying, Function<? super U, ? extends T> restoration) {
    return () -> {
      U u = underlying.dereference();
      return u == null ? null : restoration.apply(u);
    };
  }

  static <T> Pointer<T> fromSupplier(Supplier<T> supplier) {
    return supplier::get;
  }
}
