// Stand-in for the host platform: a library of source and class roots that no module names, with the files it leaves out.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

public abstract class SyntheticLibrary {
  /** Whether a file under the library's roots is left out. */
  @FunctionalInterface
  public interface ExcludeFileCondition {
    boolean shouldExclude(boolean isDir, String filename, BooleanSupplier isRoot, BooleanSupplier isStrictRootChild,
                          BooleanSupplier hasParentNotGrandparent);
  }

  public static SyntheticLibrary newImmutableLibrary(String comparisonId, List<VirtualFile> sourceRoots, List<VirtualFile> binaryRoots,
                                                     Set<VirtualFile> excludedRoots, ExcludeFileCondition excludeCondition) {
    return new SyntheticLibrary() {
      @Override
      public String toString() {
        return comparisonId;
      }
    };
  }
}
