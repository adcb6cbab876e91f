package com.intellij.database.model.basic;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.JBTreeTraverser;
import org.jetbrains.annotations.NotNull;

/** A model of a database server: the elements introspection found, from the root down. */
public interface BasicModel extends DasModel {
  @NotNull BasicRoot getRoot();

  @NotNull BasicMetaModel<?> getMetaModel();

  default @NotNull Dbms getDbms() {
    return getRoot().getDbms();
  }

  @Override
  default @NotNull JBIterable<? extends BasicElement> getModelRoots() {
    return JBIterable.of(getRoot());
  }

  /** Walks the elements from the root, children after their parent. */
  default @NotNull JBTreeTraverser<BasicElement> basicTraverser() {
    return JBTreeTraverser.<BasicElement>from(e -> e.getChildren()).withRoots(JBIterable.of(getRoot()));
  }

  default boolean contains(@NotNull BasicElement element) {
    return element.getModel() == this;
  }
}
