// Stand-in for the host platform.
package com.intellij.util.containers;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class FileCollectionFactory {
  private FileCollectionFactory() {}

  private static Object canonical(Object key) {
    return key instanceof java.io.File file ? file.toPath().toAbsolutePath().normalize().toFile() : key;
  }

  /** A map whose file keys count as one when they name one file (made absolute and normalized); in insertion order. */
  public static <V> java.util.Map<java.io.File, V> createCanonicalFileMap() {
    return new java.util.LinkedHashMap<>() {
      @Override public V put(java.io.File key, V value) { return super.put((java.io.File)canonical(key), value); }
      @Override public V get(Object key) { return super.get(canonical(key)); }
      @Override public boolean containsKey(Object key) { return super.containsKey(canonical(key)); }
      @Override public V remove(Object key) { return super.remove(canonical(key)); }
      @Override public V computeIfAbsent(java.io.File key, java.util.function.Function<? super java.io.File, ? extends V> f) {
        return super.computeIfAbsent((java.io.File)canonical(key), f);
      }
    };
  }

  /** A set of files, two spellings of one file counting once; in insertion order. */
  public static Set<java.io.File> createCanonicalFileSet() {
    return new LinkedHashSet<>() {
      @Override public boolean add(java.io.File file) { return super.add((java.io.File)canonical(file)); }
      @Override public boolean contains(Object o) { return super.contains(canonical(o)); }
      @Override public boolean remove(Object o) { return super.remove(canonical(o)); }
    };
  }

  /** A set of the paths, each made absolute and normalized, so that two spellings of one file count once; in the given order. */
  public static Set<Path> createCanonicalPathSet(Collection<Path> paths) {
    Set<Path> set = new LinkedHashSet<>();
    for (Path path : paths) set.add(path.toAbsolutePath().normalize());
    return set;
  }
}
