// Stand-in for the host platform.
package com.intellij.util.containers;

import java.util.*;

/** A map from a key to a collection of values. */
public class MultiMap<K, V> {
  private final Map<K, Collection<V>> myMap;
  private final boolean mySets;
  private final boolean myLinkedValues;

  public MultiMap() {
    this(new HashMap<>(), false, false);
  }

  /** Keys in the given map; values in the collections createCollection makes. */
  public MultiMap(Map<K, Collection<V>> map) {
    this(map, false, false);
  }

  protected MultiMap(Map<K, Collection<V>> map, boolean sets, boolean linkedValues) {
    myMap = map;
    mySets = sets;
    myLinkedValues = linkedValues;
  }

  public static <K, V> MultiMap<K, V> create() {
    return new MultiMap<>();
  }

  public static <K, V> MultiMap<K, V> createLinked() {
    return new MultiMap<>(new LinkedHashMap<>(), false, false);
  }

  public static <K, V> MultiMap<K, V> createSet() {
    return new MultiMap<>(new HashMap<>(), true, false);
  }

  public static <K, V> MultiMap<K, V> createLinkedSet() {
    return new MultiMap<>(new LinkedHashMap<>(), true, true);
  }

  public static <K, V> MultiMap<K, V> createWeakKey() {
    return new MultiMap<>(new WeakHashMap<>(), false, false);
  }

  protected Collection<V> createCollection() {
    return mySets ? (myLinkedValues ? new LinkedHashSet<>() : new HashSet<>()) : new ArrayList<>();
  }

  public void putValue(K key, V value) {
    myMap.computeIfAbsent(key, k -> createCollection()).add(value);
  }

  public void putValues(K key, Collection<? extends V> values) {
    myMap.computeIfAbsent(key, k -> createCollection()).addAll(values);
  }

  public void put(K key, Collection<? extends V> values) {
    Collection<V> c = createCollection();
    c.addAll(values);
    myMap.put(key, c);
  }

  public void putAllValues(MultiMap<? extends K, ? extends V> other) {
    for (Map.Entry<? extends K, ? extends Collection<? extends V>> e : other.entrySet()) putValues(e.getKey(), e.getValue());
  }

  public Collection<V> get(K key) {
    Collection<V> c = myMap.get(key);
    return c == null ? Collections.emptyList() : c;
  }

  public Collection<V> getModifiable(K key) {
    return myMap.computeIfAbsent(key, k -> createCollection());
  }

  public boolean containsKey(K key) {
    return myMap.containsKey(key);
  }

  public boolean containsScalarValue(V value) {
    for (Collection<V> c : myMap.values()) if (c.contains(value)) return true;
    return false;
  }

  public Collection<V> remove(K key) {
    return myMap.remove(key);
  }

  public boolean remove(K key, V value) {
    Collection<V> c = myMap.get(key);
    if (c == null || !c.remove(value)) return false;
    if (c.isEmpty()) myMap.remove(key);
    return true;
  }

  public Set<K> keySet() {
    return myMap.keySet();
  }

  public Collection<V> values() {
    List<V> all = new ArrayList<>();
    for (Collection<V> c : myMap.values()) all.addAll(c);
    return all;
  }

  public Set<Map.Entry<K, Collection<V>>> entrySet() {
    return myMap.entrySet();
  }

  public boolean isEmpty() {
    return myMap.isEmpty();
  }

  public int size() {
    return myMap.size();
  }

  public void clear() {
    myMap.clear();
  }

  public Map<K, Collection<V>> toHashMap() {
    return new HashMap<>(myMap);
  }

  @Override
  public String toString() {
    return myMap.toString();
  }
}
