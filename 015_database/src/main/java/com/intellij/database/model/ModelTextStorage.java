package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Where the source texts of a model's objects are kept, by the paths of the objects. */
public interface ModelTextStorage {
  @Nullable String getText(@NotNull String key);

  void setText(@NotNull String key, @Nullable String text);

  /** Forgets all the texts. */
  void clear();
}
