package com.intellij.database.extensions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The system clipboard's text, for a script. */
public interface Clipboard {
  @NotNull String get();

  void set(@Nullable String text);
}
