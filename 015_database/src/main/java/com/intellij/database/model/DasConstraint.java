package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

/** A constraint of a table over some of its columns (a key or a foreign key). */
public interface DasConstraint extends DasTableChild {
  /** The constraint's columns in its table. */
  @NotNull MultiRef<? extends DasTypedObject> getColumnsRef();
}
