package com.intellij.database.model;

import org.jetbrains.annotations.Nullable;

/** A data source as the storages keep it, before the psi layer wraps it. */
public interface RawDataSource extends DasDataSource {
  @Nullable String getComment();

  /** Whether the data source has its model already (it may still be loading). */
  default boolean isModelLoaded() {
    return true;
  }
}
