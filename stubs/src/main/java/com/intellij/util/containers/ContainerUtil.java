// Stand-in for the host platform.
package com.intellij.util.containers;

import java.util.Collection;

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
}
