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
}
