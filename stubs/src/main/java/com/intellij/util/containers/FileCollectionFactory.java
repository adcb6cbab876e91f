// Stand-in for the host platform.
package com.intellij.util.containers;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class FileCollectionFactory {
  private FileCollectionFactory() {}

  /** A set of the paths, each made absolute and normalized, so that two spellings of one file count once; in the given order. */
  public static Set<Path> createCanonicalPathSet(Collection<Path> paths) {
    Set<Path> set = new LinkedHashSet<>();
    for (Path path : paths) set.add(path.toAbsolutePath().normalize());
    return set;
  }
}
