package com.intellij.database.model.basic;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An element of a {@link BasicModel}. */
public interface BasicElement extends DasObject, BasicObjectNode<BasicElement> {
  @NotNull BasicModel getModel();

  @Nullable BasicElement getParent();

  @NotNull BasicMetaObject<?> getMetaObject();

  /** All children, in the order of their kinds and then as introspection found them. */
  @NotNull JBIterable<? extends BasicElement> getChildren();

  @Override
  default @NotNull BasicElement extractObject() {
    return this;
  }

  @Override
  default @NotNull String getDisplayName() {
    return getName();
  }

  @Override
  default @Nullable DasObject getDasParent() {
    return getParent();
  }
}
