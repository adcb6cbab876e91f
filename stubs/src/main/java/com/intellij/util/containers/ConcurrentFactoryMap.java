// Stand-in for the host platform: a concurrent map that makes a missing value on get.
package com.intellij.util.containers;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;

public final class ConcurrentFactoryMap {
  private ConcurrentFactoryMap() {}

  public static <K, V> ConcurrentMap<K, V> createMap(Function<? super K, ? extends V> computeValue) {
    return new ConcurrentHashMap<>() {
      @Override
      @SuppressWarnings("unchecked")
      public V get(Object key) {
        return super.computeIfAbsent((K)key, computeValue);
      }
    };
  }

  public static <K, V> Map<K, V> createWeakMap(Function<? super K, ? extends V> computeValue) {
    Map<K, V> delegate = Collections.synchronizedMap(new WeakHashMap<>());
    return new java.util.AbstractMap<>() {
      @Override
      @SuppressWarnings("unchecked")
      public V get(Object key) {
        synchronized (delegate) {
          return delegate.computeIfAbsent((K)key, computeValue);
        }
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
      public java.util.Set<Entry<K, V>> entrySet() {
        return delegate.entrySet();
      }
    };
  }
}
