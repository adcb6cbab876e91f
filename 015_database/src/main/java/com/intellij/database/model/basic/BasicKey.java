package com.intellij.database.model.basic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** A primary or unique key. */
public interface BasicKey extends BasicNamedElement {
  @NotNull List<String> getColumnNames();

  boolean isPrimary();

  /** The index the key stands on, when the model knows it (the JDBC introspector doesn't). */
  default @Nullable BasicIndex getUnderlyingIndex() {
    return null;
  }
}
