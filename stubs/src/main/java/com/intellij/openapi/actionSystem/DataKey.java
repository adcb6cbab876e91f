// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DataKey<T> {
  private static final Map<String, DataKey<?>> keys = new ConcurrentHashMap<>();
  private final String name;

  private DataKey(String name) {
    this.name = name;
  }

  @SuppressWarnings("unchecked")
  public static <T> DataKey<T> create(String name) {
    return (DataKey<T>)keys.computeIfAbsent(name, DataKey::new);
  }

  /** The keys made so far. */
  static java.util.Collection<DataKey<?>> allKeys() {
    return keys.values();
  }

  public String getName() {
    return name;
  }

  @SuppressWarnings("unchecked")
  public T getData(DataContext context) {
    return (T)context.getData(name);
  }

  public boolean is(String dataId) {
    return name.equals(dataId);
  }

  @Override
  public String toString() {
    return name;
  }
}
