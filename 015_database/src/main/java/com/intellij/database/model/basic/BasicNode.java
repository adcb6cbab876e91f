package com.intellij.database.model.basic;

import com.intellij.database.DbModelRegistry;
import com.intellij.database.psi.DbElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A node of the explorer's tree: a folder, a data source, an element of a model, a group of elements. */
public interface BasicNode {
  /** The model the node belongs to, or null for the nodes above the models. */
  default @Nullable BasicModel getModel() {
    return null;
  }

  /** The text of the node. */
  default @NotNull String getDisplayName() {
    return toString();
  }

  /** The PSI element the node stands for, or null. */
  default @Nullable DbElement getDbWrapperFor(@NotNull DbModelRegistry registry) {
    return null;
  }
}
