package com.intellij.database.model.meta;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The meta objects of a model, from its root's down. */
public final class BasicMetaModel<R extends BasicElement> {
  private final BasicMetaObject<R> myRoot;

  public BasicMetaModel(@NotNull BasicMetaObject<R> root) {
    myRoot = root;
  }

  public @NotNull BasicMetaObject<R> getRoot() {
    return myRoot;
  }

  /** The first meta object of the kind, searched breadth-first from the root. */
  public @Nullable BasicMetaObject<?> findMetaObject(@NotNull ObjectKind kind) {
    java.util.ArrayDeque<BasicMetaObject<?>> queue = new java.util.ArrayDeque<>();
    queue.add(myRoot);
    while (!queue.isEmpty()) {
      BasicMetaObject<?> m = queue.poll();
      if (m.kind == kind) return m;
      queue.addAll(m.getChildren());
    }
    return null;
  }
}
