package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/** A key of a table: primary or unique. */
public interface DasTableKey extends DasTableChild {
  boolean isPrimary();

  @NotNull List<String> getColumnNames();
}
