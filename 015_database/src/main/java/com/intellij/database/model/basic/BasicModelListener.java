package com.intellij.database.model.basic;

import org.jetbrains.annotations.NotNull;

import java.util.EventListener;
import java.util.Set;

/** Hears the changes of a {@link BasicModModel}: after each modification, the elements it created, changed and removed. */
public interface BasicModelListener extends EventListener {
  void modified(@NotNull Set<BasicElement> created, @NotNull Set<BasicElement> modified, @NotNull Set<BasicElement> removed);
}
