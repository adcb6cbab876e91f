package com.intellij.database.model;

import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.JBTreeTraverser;
import org.jetbrains.annotations.NotNull;

/** A model of a database: its top objects and a traverser over all of them. */
public interface DasModel {
  /** The meta model of the model's elements; {@link MetaModel#EMPTY} for a model with none. */
  default @NotNull MetaModel getMetaModel() {
    return MetaModel.EMPTY;
  }

  @NotNull JBIterable<? extends DasObject> getModelRoots();

  /** The namespace the data source's sessions are in: its current database's current schema (or the deepest current one), or null. */
  default @org.jetbrains.annotations.Nullable DasNamespace getCurrentRootNamespace() {
    DasNamespace res = null;
    JBIterable<? extends DasObject> level = getModelRoots().flatMap(r -> r.getDasChildren(null));
    while (true) {
      DasNamespace current = level.filter(com.intellij.database.model.basic.BasicNamespace.class)
        .find(com.intellij.database.model.basic.BasicNamespace::isCurrent);
      if (current == null) return res;
      res = current;
      level = current.getDasChildren(null);
    }
  }

  /** Walks the model from its roots, children after their parent. */
  default @NotNull JBTreeTraverser<DasObject> traverser() {
    return JBTreeTraverser.<DasObject>from(o -> o.getDasChildren(null)).withRoots(getModelRoots());
  }
}
