package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

/** What has a name (every model object). */
public interface DasNamed {
  @NotNull String getName();
}
