package com.intellij.database.model.basic;

import org.jetbrains.annotations.NotNull;

/** An object that is introspected on its own (a table, a view, a routine), as opposed to its parts. */
public interface BasicMajorObject extends BasicNamedElement {
  /** The name without decorations the server adds (such as the overload number of a routine). */
  default @NotNull String getNaturalName() {
    return getName();
  }
}
