package com.intellij.database.model.basic;

import com.intellij.database.model.DasTable;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;

/** What has columns: a table or a view. */
public interface BasicLikeTable extends BasicNamedElement, DasTable {
  @NotNull JBIterable<? extends BasicLikeColumn> getColumns();
}
