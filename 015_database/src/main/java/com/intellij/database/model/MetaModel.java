package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

import com.intellij.util.containers.JBIterable;
import java.util.List;

/** The kinds of a model's objects as a tree, to find the way from the root to a kind. */
public class MetaModel {
  /** The meta model of a model that has nothing yet (never introspected). */
  public static final MetaModel EMPTY = new MetaModel();

  protected MetaModel() {
  }

  /** The way from the root down to the kind (the root's kind first), or null when the kind is not in the model. */
  protected List<ObjectKind> pathToRoot(@NotNull ObjectKind kind) {
    return null;
  }

  /** The ways from the root to the kind; empty when there is none. */
  public final @NotNull JBIterable<List<ObjectKind>> getPathsToRoot(@NotNull ObjectKind kind) {
    List<ObjectKind> path = pathToRoot(kind);
    return path == null ? JBIterable.empty() : JBIterable.of(path);
  }
}
