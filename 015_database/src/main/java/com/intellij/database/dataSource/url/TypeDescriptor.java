package com.intellij.database.dataSource.url;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A type of URL parameter: its id, and the type whose editor it uses when it has no editor of its own. */
public final class TypeDescriptor {
  private final String myId;
  private final @Nullable String myCategory;

  public TypeDescriptor(@NotNull String id, @Nullable String category) {
    myId = id;
    myCategory = category;
  }

  public @NotNull String getId() {
    return myId;
  }

  public @Nullable String getCategory() {
    return myCategory;
  }
}
