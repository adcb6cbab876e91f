package com.intellij.database.model.meta;

import com.intellij.database.Dbms;
import com.intellij.database.model.MetaModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The meta objects of a model, from its root's down. */
public final class BasicMetaModel<R extends BasicElement> extends MetaModel {
  public final @NotNull Dbms dbms;
  private final BasicMetaObject<R> myRoot;
  /** The meta object of the model's root (as {@link #getRoot()}). */
  public final @NotNull BasicMetaObject<R> root;

  public BasicMetaModel(@NotNull BasicMetaObject<R> root) {
    this(root, Dbms.UNKNOWN);
  }

  public BasicMetaModel(@NotNull BasicMetaObject<R> root, @NotNull Dbms dbms) {
    this(root, dbms, true);
  }

  private BasicMetaModel(@NotNull BasicMetaObject<R> root, @NotNull Dbms dbms, boolean ownsRoot) {
    myRoot = root;
    this.root = root;
    this.dbms = dbms;
    if (ownsRoot) root.setModel(this);
  }

  /** This meta model's meta objects as the meta model of a database system (they stay in this one). */
  public @NotNull BasicMetaModel<R> forDbms(@NotNull Dbms dbms) {
    return new BasicMetaModel<>(myRoot, dbms, false);
  }

  @Override
  protected java.util.List<ObjectKind> pathToRoot(@NotNull ObjectKind kind) {
    BasicMetaObject<?> m = findMetaObject(kind);
    if (m == null) return null;
    java.util.List<ObjectKind> path = new java.util.ArrayList<>();
    for (BasicMetaObject<?> p = m; p != null; p = p.getParent()) path.add(0, p.kind);
    return path;
  }

  /** The meta objects of the kind (as the class of their elements). */
  @SuppressWarnings("unchecked")
  public @NotNull com.intellij.util.containers.JBIterable<BasicMetaObject<?>> findMetaObjects(@NotNull ObjectKind kind) {
    return com.intellij.util.containers.JBTreeTraverser.<BasicMetaObject<?>>from(m -> m.getChildren()).withRoot(myRoot).traverse()
      .filter(m -> m.kind == kind);
  }

  /**
   * The meta object that stands here for one of another model (maybe of another database system): the same one when this model
   * has it, else the first of its kind whose parents are of the same kinds, else the first of its kind.
   */
  public @Nullable BasicMetaObject<?> findBestMetaObject(@NotNull BasicMetaObject<?> meta) {
    BasicMetaObject<?> sameParents = null;
    for (BasicMetaObject<?> m : findMetaObjects(meta.kind)) {
      if (m == meta) return m;
      if (sameParents == null && java.util.Objects.equals(pathToRoot(m), pathToRoot(meta))) sameParents = m;
    }
    return sameParents != null ? sameParents : findMetaObject(meta.kind);
  }

  private static java.util.List<ObjectKind> pathToRoot(@NotNull BasicMetaObject<?> meta) {
    java.util.List<ObjectKind> path = new java.util.ArrayList<>();
    for (BasicMetaObject<?> p = meta; p != null; p = p.getParent()) path.add(p.kind);
    return path;
  }

  /** A new empty changeable model of this meta model's database system. */
  public @NotNull com.intellij.database.model.basic.BasicModModel newModel() {
    return new com.intellij.database.model.ModelFactory(new com.intellij.database.model.MemoryTextStorage()).createModel(dbms);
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

  /** The kinds of the model's objects (each once, the root's first). */
  public @NotNull com.intellij.util.containers.JBIterable<ObjectKind> getKinds() {
    return com.intellij.util.containers.JBTreeTraverser.<BasicMetaObject<?>>from(m -> m.getChildren()).withRoot(myRoot).traverse()
      .map(m -> m.kind).unique();
  }
}
