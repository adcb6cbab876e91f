// Stand-in for the host platform.
package com.intellij.util.containers;

import java.util.Collections;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentMap;

public final class CollectionFactory {
  private CollectionFactory() {}

  /** A thread-safe map whose keys are held weakly and compared by equals. */
  public static <K, V> ConcurrentMap<K, V> createConcurrentWeakMap() {
    return new SynchronizedWeakMap<>();
  }

  private static final class SynchronizedWeakMap<K, V> extends java.util.AbstractMap<K, V> implements ConcurrentMap<K, V> {
    private final java.util.Map<K, V> map = Collections.synchronizedMap(new WeakHashMap<>());

    /** Iterated over a copy, as a concurrent map's weakly consistent view: the map may change (a key collected, one added) meanwhile. */
    @Override
    public java.util.Set<Entry<K, V>> entrySet() {
      return new java.util.AbstractSet<>() {
        @Override
        public java.util.Iterator<Entry<K, V>> iterator() {
          java.util.Iterator<Entry<K, V>> copy;
          synchronized (map) { copy = new java.util.ArrayList<>(map.entrySet()).iterator(); }
          return new java.util.Iterator<>() {
            private Entry<K, V> last;

            @Override public boolean hasNext() { return copy.hasNext(); }
            @Override public Entry<K, V> next() { return last = copy.next(); }
            @Override public void remove() { map.remove(last.getKey()); }
          };
        }

        @Override
        public int size() {
          return map.size();
        }
      };
    }
    @Override public V get(Object key) { return map.get(key); }
    @Override public V put(K key, V value) { return map.put(key, value); }
    @Override public V remove(Object key) { return map.remove(key); }
    @Override public void clear() { map.clear(); }

    @Override
    public V putIfAbsent(K key, V value) {
      synchronized (map) { return map.putIfAbsent(key, value); }
    }

    @Override
    public boolean remove(Object key, Object value) {
      synchronized (map) { return map.remove(key, value); }
    }

    @Override
    public boolean replace(K key, V oldValue, V newValue) {
      synchronized (map) { return map.replace(key, oldValue, newValue); }
    }

    @Override
    public V replace(K key, V value) {
      synchronized (map) { return map.replace(key, value); }
    }

    @Override
    public V merge(K key, V value, java.util.function.BiFunction<? super V, ? super V, ? extends V> remapping) {
      synchronized (map) { return map.merge(key, value, remapping); }
    }
  }

  /** A thread-safe map (its values are held strongly here). */
  public static <K, V> ConcurrentMap<K, V> createConcurrentWeakValueMap() {
    return new java.util.concurrent.ConcurrentHashMap<>();
  }

  /** Told when a value of a weak-value map is collected and its key drops out of the map. */
  @FunctionalInterface
  public interface ValueEvictionListener<K> {
    void evicted(java.util.Map<K, ?> map, int hash, K key);
  }

  /** A thread-safe map; its values are held strongly here, so the listener is never told of an eviction. */
  public static <K, V> ConcurrentMap<K, V> createConcurrentWeakValueMap(ValueEvictionListener<? super K> evictionListener) {
    return new java.util.concurrent.ConcurrentHashMap<>();
  }

  /** Frees a collection's spare room; the JDK's sets and maps keep none worth freeing, so nothing is done. */
  public static void trimSet(java.util.Set<?> set) {}

  public static void trimMap(java.util.Map<?, ?> map) {}

  public static java.util.Set<String> createCaseInsensitiveStringSet() {
    return new java.util.TreeSet<>(String.CASE_INSENSITIVE_ORDER);
  }

  public static java.util.Set<String> createCaseInsensitiveStringSet(java.util.Collection<String> strings) {
    java.util.Set<String> set = createCaseInsensitiveStringSet();
    set.addAll(strings);
    return set;
  }

  public static <V> java.util.Map<String, V> createCaseInsensitiveStringMap() {
    return new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  }

  public static <K, V> java.util.Map<K, V> createSmallMemoryFootprintMap() {
    return new java.util.HashMap<>();
  }

  public static <T> java.util.Set<T> createSmallMemoryFootprintSet() {
    return new java.util.HashSet<>();
  }

  public static <K, V> java.util.Map<K, V> createWeakMap() {
    return Collections.synchronizedMap(new WeakHashMap<>());
  }

  public static <K, V> ConcurrentMap<K, V> createConcurrentSoftValueMap() {
    return new java.util.concurrent.ConcurrentHashMap<>();
  }
}
