package com.intellij.database.model.basic;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/** A primary or unique key. */
public interface BasicKey extends BasicNamedElement {
  @NotNull List<String> getColumnNames();

  boolean isPrimary();
}
