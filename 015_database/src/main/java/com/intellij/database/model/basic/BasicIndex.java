package com.intellij.database.model.basic;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/** An index of a table. */
public interface BasicIndex extends BasicNamedElement {
  @NotNull List<String> getColumnNames();

  boolean isUnique();

  /** The table (or view) the index is of. */
  default @org.jetbrains.annotations.Nullable BasicLikeTable getLikeTable() {
    return getParent() instanceof BasicLikeTable table ? table : null;
  }
}
