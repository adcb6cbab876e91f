package com.intellij.database.model;

import org.jetbrains.annotations.Nullable;

/** How a data source is connected to: its URL. */
public interface RawConnectionConfig {
  @Nullable String getUrl();
}
