// Stand-in for the host platform: the revision of a file's content (NULL: the local, unsaved one).
package com.intellij.openapi.vcs.history;

import org.jetbrains.annotations.NotNull;

public interface VcsRevisionNumber extends Comparable<VcsRevisionNumber> {
  VcsRevisionNumber NULL = new VcsRevisionNumber() {
    @Override
    public @NotNull String asString() {
      return "";
    }

    @Override
    public int compareTo(@NotNull VcsRevisionNumber o) {
      return this == o ? 0 : -1;
    }
  };

  @NotNull String asString();
}
