// Stand-in for the host platform: a named set of changes.
package com.intellij.openapi.vcs.changes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public interface ChangeList {
  Collection<Change> getChanges();

  @NotNull String getName();

  @Nullable String getComment();
}
