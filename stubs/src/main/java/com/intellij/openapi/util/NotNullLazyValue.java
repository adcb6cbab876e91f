// Stand-in for the host platform.
package com.intellij.openapi.util;

import java.util.function.Supplier;

/** A value computed on first use and kept. */
public abstract class NotNullLazyValue<T> implements Supplier<T> {
  private T value;

  protected abstract T compute();

  public synchronized T getValue() {
    if (value == null) value = compute();
    return value;
  }

  @Override
  public T get() {
    return getValue();
  }

  public static <T> NotNullLazyValue<T> createValue(Supplier<? extends T> supplier) {
    return new NotNullLazyValue<>() {
      @Override
      protected T compute() {
        return supplier.get();
      }
    };
  }

  public static <T> NotNullLazyValue<T> lazy(Supplier<? extends T> supplier) {
    return createValue(supplier);
  }

  public static <T> NotNullLazyValue<T> createConstantValue(T value) {
    return createValue(() -> value);
  }
}
