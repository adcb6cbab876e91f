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

  /** Walks the model from its roots, children after their parent. */
  default @NotNull JBTreeTraverser<DasObject> traverser() {
    return JBTreeTraverser.<DasObject>from(o -> o.getDasChildren(null)).withRoots(getModelRoots());
  }
}
