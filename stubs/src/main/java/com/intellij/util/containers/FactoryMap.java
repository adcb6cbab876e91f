// Stand-in for the host platform: a map that makes a missing value on get.
package com.intellij.util.containers;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public final class FactoryMap {
  private FactoryMap() {}

  public static <K, V> Map<K, V> create(Function<? super K, ? extends V> computeValue) {
    return createMap(computeValue, HashMap::new);
  }

  public static <K, V> Map<K, V> createMap(Function<? super K, ? extends V> computeValue, Supplier<? extends Map<K, V>> mapFactory) {
    Map<K, V> delegate = mapFactory.get();
    return new java.util.AbstractMap<>() {
      @Override
      @SuppressWarnings("unchecked")
      public V get(Object key) {
        // not computeIfAbsent: a value may be made from other keys' values, got from this map while it is made
        V value = delegate.get(key);
        if (value != null || delegate.containsKey(key)) return value;
        value = computeValue.apply((K)key);
        delegate.put((K)key, value);
        return value;
      }

      @Override
      public V put(K key, V value) {
        return delegate.put(key, value);
      }

      @Override
      public V remove(Object key) {
        return delegate.remove(key);
      }

      @Override
      public boolean containsKey(Object key) {
        return delegate.containsKey(key);
      }

      @Override
      public java.util.Set<Entry<K, V>> entrySet() {
        return delegate.entrySet();
      }
    };
  }
}
