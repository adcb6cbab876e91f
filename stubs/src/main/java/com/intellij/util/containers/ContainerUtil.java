// Stand-in for the host platform.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public final class ContainerUtil {
  private ContainerUtil() {}

  /** Adds the elements that are not null, in order; returns the collection. */
  @SafeVarargs
  public static <T, C extends Collection<T>> C addAllNotNull(C collection, T... elements) {
    for (T element : elements) {
      if (element != null) collection.add(element);
    }
    return collection;
  }

  /** The first element the condition accepts, or null. */
  public static <T> T find(Iterable<? extends T> iterable, Predicate<? super T> condition) {
    for (T t : iterable) {
      if (condition.test(t)) return t;
    }
    return null;
  }

  /** The first element equal to the given one, or null. */
  public static <T> T find(Iterable<? extends T> iterable, T equalTo) {
    for (T t : iterable) {
      if (java.util.Objects.equals(t, equalTo)) return t;
    }
    return null;
  }

  public static <T> T find(T[] array, Predicate<? super T> condition) {
    return find(Arrays.asList(array), condition);
  }

  /** The elements the condition accepts, in order. */
  public static <T> List<T> filter(Collection<? extends T> collection, Predicate<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T t : collection) {
      if (condition.test(t)) result.add(t);
    }
    return result;
  }

  /** What the mapping gives for each element, leaving out nulls. */
  public static <T, V> List<V> mapNotNull(Collection<? extends T> collection, Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : collection) {
      V v = mapping.apply(t);
      if (v != null) result.add(v);
    }
    return result;
  }

  public static <T> boolean exists(Iterable<? extends T> iterable, Predicate<? super T> condition) {
    return find(iterable, condition) != null;
  }

  public static <T> boolean exists(T[] array, Predicate<? super T> condition) {
    return find(array, condition) != null;
  }

  @SafeVarargs
  public static <T> T[] ar(T... elements) {
    return elements;
  }

  public static <T, V> List<V> map(Collection<? extends T> collection, Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>(collection.size());
    for (T t : collection) result.add(mapping.apply(t));
    return result;
  }

  public static <T, V> List<V> map(Iterable<? extends T> iterable, Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : iterable) result.add(mapping.apply(t));
    return result;
  }

  public static <T, V> List<V> map(T[] array, Function<? super T, ? extends V> mapping) {
    return map(Arrays.asList(array), mapping);
  }

  public static <T, V> V[] map(T[] array, Function<? super T, ? extends V> mapping, V[] emptyArray) {
    return map(Arrays.asList(array), mapping).toArray(emptyArray);
  }

  public static <T, V> V[] map2Array(Collection<? extends T> collection, Class<? super V> type, Function<? super T, ? extends V> mapping) {
    @SuppressWarnings("unchecked") V[] array = (V[])java.lang.reflect.Array.newInstance(type, collection.size());
    int i = 0;
    for (T t : collection) array[i++] = mapping.apply(t);
    return array;
  }

  /** The mapped values as an array of the empty array's type. */
  public static <T, V> V[] map2Array(Collection<? extends T> collection, V[] emptyArray, Function<? super T, ? extends V> mapping) {
    return map(collection, mapping).toArray(emptyArray);
  }

  public static <T, V> java.util.Set<V> map2Set(Collection<? extends T> collection, Function<? super T, ? extends V> mapping) {
    java.util.Set<V> result = new java.util.HashSet<>();
    for (T t : collection) result.add(mapping.apply(t));
    return result;
  }

  public static <T, V> java.util.Set<V> map2Set(T[] array, Function<? super T, ? extends V> mapping) {
    return map2Set(Arrays.asList(array), mapping);
  }

  public static <T, V> java.util.Set<V> map2SetNotNull(Collection<? extends T> collection, Function<? super T, ? extends V> mapping) {
    java.util.Set<V> result = new java.util.HashSet<>();
    for (T t : collection) {
      V v = mapping.apply(t);
      if (v != null) result.add(v);
    }
    return result;
  }

  /** The pairs as a map: each pair's first to its second, in order. */
  public static <K, V> java.util.Map<K, V> map2Map(Collection<? extends com.intellij.openapi.util.Pair<? extends K, ? extends V>> pairs) {
    java.util.Map<K, V> result = new java.util.LinkedHashMap<>();
    for (com.intellij.openapi.util.Pair<? extends K, ? extends V> p : pairs) result.put(p.getFirst(), p.getSecond());
    return result;
  }

  /** The pairs the mapping makes of the elements, as a map. */
  public static <T, K, V> java.util.Map<K, V> map2Map(Collection<? extends T> collection,
                                                      com.intellij.util.Function<? super T, ? extends com.intellij.openapi.util.Pair<K, V>> mapping) {
    java.util.Map<K, V> result = new java.util.LinkedHashMap<>();
    for (T t : collection) {
      com.intellij.openapi.util.Pair<K, V> p = mapping.fun(t);
      result.put(p.getFirst(), p.getSecond());
    }
    return result;
  }

  public static <T, V> List<V> mapNotNull(T[] array, Function<? super T, ? extends V> mapping) {
    return mapNotNull(Arrays.asList(array), mapping);
  }

  /** The non-null results of the mapping, as an array of the empty one's type. */
  public static <T, V> V[] mapNotNull(T[] array, Function<? super T, ? extends V> mapping, V[] emptyArray) {
    return mapNotNull(Arrays.asList(array), mapping).toArray(emptyArray);
  }

  public static <T, V> List<V> flatMap(Iterable<? extends T> iterable, Function<? super T, ? extends Collection<? extends V>> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : iterable) result.addAll(mapping.apply(t));
    return result;
  }

  public static <T> List<T> filter(T[] array, Predicate<? super T> condition) {
    return filter(Arrays.asList(array), condition);
  }

  public static <T> List<T> findAll(Collection<? extends T> collection, Predicate<? super T> condition) {
    return filter(collection, condition);
  }

  public static <T> List<T> findAll(T[] array, Predicate<? super T> condition) {
    return filter(Arrays.asList(array), condition);
  }

  public static <T, V> List<V> findAll(Collection<? extends T> collection, Class<V> type) {
    return filterIsInstance(collection, type);
  }

  public static <T, V> List<V> findAll(T[] array, Class<V> type) {
    return filterIsInstance(Arrays.asList(array), type);
  }

  public static <T> List<T> filterIsInstance(Collection<?> collection, Class<? extends T> type) {
    List<T> result = new ArrayList<>();
    for (Object o : collection) if (type.isInstance(o)) result.add(type.cast(o));
    return result;
  }

  public static <T> List<T> filterIsInstance(Object[] array, Class<? extends T> type) {
    return filterIsInstance(Arrays.asList(array), type);
  }

  public static <T, U extends T> U findInstance(Iterable<? extends T> iterable, Class<? extends U> type) {
    for (T t : iterable) if (type.isInstance(t)) return type.cast(t);
    return null;
  }

  public static <T, U extends T> U findInstance(T[] array, Class<? extends U> type) {
    return findInstance(Arrays.asList(array), type);
  }

  public static <T> int indexOf(List<? extends T> list, Predicate<? super T> condition) {
    for (int i = 0; i < list.size(); i++) if (condition.test(list.get(i))) return i;
    return -1;
  }

  public static <T> int indexOf(List<? extends T> list, T object) {
    return list.indexOf(object);
  }

  public static <T> int lastIndexOf(List<? extends T> list, Predicate<? super T> condition) {
    for (int i = list.size() - 1; i >= 0; i--) if (condition.test(list.get(i))) return i;
    return -1;
  }

  public static <T> boolean and(T[] array, Predicate<? super T> condition) {
    return all(Arrays.asList(array), condition);
  }

  public static <T> boolean and(Iterable<? extends T> iterable, Predicate<? super T> condition) {
    return all(iterable, condition);
  }

  public static <T> boolean or(T[] array, Predicate<? super T> condition) {
    return exists(array, condition);
  }

  public static <T> boolean or(Iterable<? extends T> iterable, Predicate<? super T> condition) {
    return exists(iterable, condition);
  }

  public static <T> boolean all(Iterable<? extends T> iterable, Predicate<? super T> condition) {
    for (T t : iterable) if (!condition.test(t)) return false;
    return true;
  }

  public static <T> boolean all(T[] array, Predicate<? super T> condition) {
    return all(Arrays.asList(array), condition);
  }

  public static <T> T getFirstItem(Collection<? extends T> items) {
    return getFirstItem(items, null);
  }

  public static <T> T getFirstItem(Collection<? extends T> items, T defaultItem) {
    return items == null || items.isEmpty() ? defaultItem : items.iterator().next();
  }

  /** The first of the items, or null when there are none. */
  public static <T> T getFirstItem(Iterable<? extends T> items) {
    if (items == null) return null;
    java.util.Iterator<? extends T> it = items.iterator();
    return it.hasNext() ? it.next() : null;
  }

  public static <T> T getFirstItem(List<? extends T> items) {
    return items == null || items.isEmpty() ? null : items.get(0);
  }

  public static <T> List<T> getFirstItems(List<T> items, int maxItems) {
    return items.subList(0, Math.min(maxItems, items.size()));
  }

  public static <T> T getLastItem(List<? extends T> list) {
    return getLastItem(list, null);
  }

  public static <T> T getLastItem(List<? extends T> list, T defaultValue) {
    return list == null || list.isEmpty() ? defaultValue : list.get(list.size() - 1);
  }

  public static <T> T getOnlyItem(Collection<? extends T> items) {
    return items == null || items.size() != 1 ? null : items.iterator().next();
  }

  @SafeVarargs
  public static <T> ArrayList<T> newArrayList(T... elements) {
    return new ArrayList<>(Arrays.asList(elements));
  }

  public static <T> ArrayList<T> newArrayList(Iterable<? extends T> iterable) {
    ArrayList<T> result = new ArrayList<>();
    for (T t : iterable) result.add(t);
    return result;
  }

  @SafeVarargs
  public static <T> java.util.HashSet<T> newHashSet(T... elements) {
    return new java.util.HashSet<>(Arrays.asList(elements));
  }

  public static <T> java.util.HashSet<T> newHashSet(Iterable<? extends T> iterable) {
    java.util.HashSet<T> result = new java.util.HashSet<>();
    for (T t : iterable) result.add(t);
    return result;
  }

  @SafeVarargs
  public static <T> java.util.LinkedHashSet<T> newLinkedHashSet(T... elements) {
    return new java.util.LinkedHashSet<>(Arrays.asList(elements));
  }

  public static <T> java.util.LinkedHashSet<T> newLinkedHashSet(Iterable<? extends T> iterable) {
    java.util.LinkedHashSet<T> result = new java.util.LinkedHashSet<>();
    for (T t : iterable) result.add(t);
    return result;
  }

  public static <T> List<T> emptyList() {
    return java.util.Collections.emptyList();
  }

  public static <T> void addIfNotNull(Collection<? super T> collection, T element) {
    if (element != null) collection.add(element);
  }

  @SafeVarargs
  public static <T, C extends Collection<? super T>> C addAll(C collection, T... elements) {
    java.util.Collections.addAll(collection, elements);
    return collection;
  }

  public static <T, C extends Collection<? super T>> C addAll(C collection, Iterable<? extends T> elements) {
    for (T t : elements) collection.add(t);
    return collection;
  }

  @SafeVarargs
  public static <T> boolean removeAll(Collection<T> collection, T... elements) {
    return collection.removeAll(Arrays.asList(elements));
  }

  public static <T> void removeDuplicates(Collection<T> collection) {
    java.util.Set<T> seen = new java.util.HashSet<>();
    collection.removeIf(t -> !seen.add(t));
  }

  public static <T> boolean process(Iterable<? extends T> iterable, com.intellij.util.Processor<? super T> processor) {
    for (T t : iterable) if (!processor.process(t)) return false;
    return true;
  }

  public static <T> boolean process(T[] array, com.intellij.util.Processor<? super T> processor) {
    return process(Arrays.asList(array), processor);
  }

  public static <T> List<T> concat(List<? extends T> list1, List<? extends T> list2) {
    List<T> result = new ArrayList<>(list1);
    result.addAll(list2);
    return result;
  }

  @SafeVarargs
  public static <T> List<T> concat(List<? extends T>... lists) {
    List<T> result = new ArrayList<>();
    for (List<? extends T> l : lists) result.addAll(l);
    return result;
  }

  @SafeVarargs
  public static <T> Iterable<T> concat(Iterable<? extends T>... iterables) {
    List<T> result = new ArrayList<>();
    for (Iterable<? extends T> it : iterables) for (T t : it) result.add(t);
    return result;
  }

  @SafeVarargs
  public static <T> List<T> append(List<? extends T> list, T... values) {
    List<T> result = new ArrayList<>(list);
    result.addAll(Arrays.asList(values));
    return result;
  }

  public static <T extends Comparable<? super T>> List<T> sorted(Collection<? extends T> collection) {
    List<T> result = new ArrayList<>(collection);
    java.util.Collections.sort(result);
    return result;
  }

  public static <T> List<T> sorted(Collection<? extends T> collection, java.util.Comparator<? super T> comparator) {
    List<T> result = new ArrayList<>(collection);
    result.sort(comparator);
    return result;
  }

  public static <T> List<T> sorted(Iterable<? extends T> iterable, java.util.Comparator<? super T> comparator) {
    List<T> result = new ArrayList<>();
    for (T t : iterable) result.add(t);
    result.sort(comparator);
    return result;
  }

  public static <T extends Comparable<? super T>> void sort(List<T> list) {
    java.util.Collections.sort(list);
  }

  public static <T> void sort(List<T> list, java.util.Comparator<? super T> comparator) {
    list.sort(comparator);
  }

  public static <T> void sort(T[] array, java.util.Comparator<? super T> comparator) {
    Arrays.sort(array, comparator);
  }

  public static <T> List<T> reverse(List<? extends T> list) {
    List<T> result = new ArrayList<>(list);
    java.util.Collections.reverse(result);
    return result;
  }

  public static <T> List<T> subList(List<T> list, int from) {
    return list.subList(Math.min(from, list.size()), list.size());
  }

  public static <T> T[] toArray(Collection<? extends T> collection, T[] array) {
    return collection.toArray(array);
  }

  public static <T> T[] toArray(Collection<? extends T> collection, java.util.function.IntFunction<T[]> factory) {
    return collection.toArray(factory.apply(collection.size()));
  }

  public static boolean isEmpty(Collection<?> collection) {
    return collection == null || collection.isEmpty();
  }

  public static <T> boolean intersects(Collection<? extends T> c1, Collection<? extends T> c2) {
    for (T t : c1) if (c2.contains(t)) return true;
    return false;
  }

  public static boolean containsIdentity(Iterable<?> iterable, Object object) {
    for (Object o : iterable) if (o == object) return true;
    return false;
  }

  public static <K, V> void putIfNotNull(K key, V value, java.util.Map<K, V> map) {
    if (value != null) map.put(key, value);
  }

  public static <T> java.util.Set<T> unmodifiableOrEmptySet(java.util.Set<? extends T> set) {
    return set == null || set.isEmpty() ? java.util.Collections.emptySet() : java.util.Collections.unmodifiableSet(set);
  }

  public static <T> List<T> unmodifiableOrEmptyList(List<? extends T> list) {
    return list == null || list.isEmpty() ? java.util.Collections.emptyList() : java.util.Collections.unmodifiableList(list);
  }

  public static <K, T> MultiMap<K, T> groupBy(Iterable<? extends T> iterable, Function<? super T, ? extends K> key) {
    MultiMap<K, T> result = MultiMap.createLinked();
    for (T t : iterable) result.putValue(key.apply(t), t);
    return result;
  }

  public static <K, V> java.util.Map<K, java.util.Set<V>> classify(java.util.Iterator<? extends V> iterator, Function<? super V, ? extends K> keyConvertor) {
    java.util.Map<K, java.util.Set<V>> result = new java.util.LinkedHashMap<>();
    while (iterator.hasNext()) {
      V v = iterator.next();
      result.computeIfAbsent(keyConvertor.apply(v), k -> new java.util.LinkedHashSet<>()).add(v);
    }
    return result;
  }

  /** The mapped values of the array's items, in an array of objects. */
  public static <T> Object[] map2Array(T[] array, Function<? super T, Object> mapping) {
    Object[] result = new Object[array.length];
    for (int i = 0; i < array.length; i++) result[i] = mapping.apply(array[i]);
    return result;
  }

  public static <K, V> void fillMapWithValues(java.util.Map<K, V> map, java.util.Iterator<? extends V> values, Function<? super V, ? extends K> key) {
    while (values.hasNext()) {
      V v = values.next();
      map.put(key.apply(v), v);
    }
  }

  public static <T> List<T> createLockFreeCopyOnWriteList() {
    return new java.util.concurrent.CopyOnWriteArrayList<>();
  }

  public static <T> List<T> createConcurrentList() {
    return new java.util.concurrent.CopyOnWriteArrayList<>();
  }

  public static <T> java.util.Set<T> createWeakSet() {
    return java.util.Collections.synchronizedSet(java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>()));
  }

  public static <K, V> java.util.concurrent.ConcurrentMap<K, V> createConcurrentWeakMap() {
    return CollectionFactory.createConcurrentWeakMap();
  }

  public static <K, V> java.util.Map<K, V> createWeakValueMap() {
    return CollectionFactory.createConcurrentWeakValueMap();
  }

  public static <K, V> java.util.concurrent.ConcurrentMap<K, V> createConcurrentWeakValueMap() {
    return CollectionFactory.createConcurrentWeakValueMap();
  }

  public static <K, V> java.util.Map<K, V> newHashMap() {
    return new java.util.HashMap<>();
  }

  public static <T> java.util.Set<T> newConcurrentSet() {
    return java.util.concurrent.ConcurrentHashMap.newKeySet();
  }
}
