package com.intellij.database.model.basic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An object that is introspected on its own (a table, a view, a routine), as opposed to its parts. */
public interface BasicMajorObject extends BasicNamedElement {
  /** Whether the object changed on the server since it was introspected. */
  boolean isOutdated();

  @Nullable BasicDatabase getDatabase();

  /** The name without decorations the server adds (such as the overload number of a routine). */
  default @NotNull String getNaturalName() {
    return getName();
  }
}
