package com.intellij.database.model.basic;

import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;

/** A table, with its keys, foreign keys and indices. */
public interface BasicTable extends BasicTableOrView {
  @NotNull JBIterable<? extends BasicKey> getKeys();

  @NotNull JBIterable<? extends BasicForeignKey> getForeignKeys();

  @NotNull JBIterable<? extends BasicIndex> getIndices();
}
