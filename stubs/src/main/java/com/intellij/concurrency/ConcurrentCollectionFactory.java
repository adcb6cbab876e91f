// Stand-in for the host platform.
package com.intellij.concurrency;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ConcurrentCollectionFactory {
  private ConcurrentCollectionFactory() {}

  public static <T> Set<T> createConcurrentSet() {
    return ConcurrentHashMap.newKeySet();
  }

  public static <K, V> Map<K, V> createConcurrentIdentityMap() {
    return Collections.synchronizedMap(new IdentityHashMap<>());
  }
}
