package com.intellij.database.model.basic;

import org.jetbrains.annotations.NotNull;

/** An element that belongs to no model: a holder of property values that can be frozen against changes. */
public interface BasicDataObject extends BasicElement {
  boolean isFrozen();

  @NotNull BasicDataObject copy();
}
