package com.intellij.database.model;

import org.jetbrains.annotations.Nullable;

/** A data source as the storages keep it, before the psi layer wraps it. */
public interface RawDataSource extends DasDataSource {
  @Nullable String getComment();
}
