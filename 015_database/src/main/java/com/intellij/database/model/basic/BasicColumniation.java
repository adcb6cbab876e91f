package com.intellij.database.model.basic;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/** An element over columns of its table (a key, an index, a foreign key). */
public interface BasicColumniation extends BasicNamedElement {
  @NotNull List<String> getColumnNames();

  /** The table (or table-like object) whose columns it is over. */
  default @org.jetbrains.annotations.Nullable BasicLikeTable getLikeTable() {
    return getParent() instanceof BasicLikeTable table ? table : null;
  }
}
