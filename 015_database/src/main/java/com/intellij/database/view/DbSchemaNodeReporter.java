package com.intellij.database.view;

import org.jetbrains.annotations.NotNull;

/** Hears about the check changes of the nodes of a tree of {@link DbSchemaNode}s; set on the root. */
public abstract class DbSchemaNodeReporter<T> {
  public abstract void onNodeChecked(@NotNull T node);
}
