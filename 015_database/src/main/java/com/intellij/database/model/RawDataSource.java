package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A data source as the storages keep it, before the psi layer wraps it. */
public interface RawDataSource extends DasDataSource {
  @Nullable String getComment();

  /** The group (folder) of the data source in the explorer, or null. */
  @Nullable String getGroupName();

  /** Whether the project or the whole program keeps the data source. */
  @NotNull com.intellij.database.dataSource.DataSourceStorageScope getStorageScope();

  /** The data source that holds the settings: itself, unless it stands for another one. */
  default @NotNull RawDataSource getDelegate() {
    return this;
  }

  /** Whether the data source has its model already (it may still be loading). */
  default boolean isModelLoaded() {
    return true;
  }
}
