package com.intellij.database.model.basic;

import com.intellij.database.DbModelRegistry;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.psi.DbElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A node that stands for an element of a model. */
public interface BasicObjectNode<E extends BasicElement> extends BasicNode {
  @NotNull E extractObject();

  @NotNull BasicMetaObject<?> getMetaObject();

  /** The node of the element's parent, or null at the top. */
  @Nullable BasicObjectNode<?> getParent();

  @Override
  default @Nullable DbElement getDbWrapperFor(@NotNull DbModelRegistry registry) {
    return registry.findDbElement(extractObject());
  }
}
