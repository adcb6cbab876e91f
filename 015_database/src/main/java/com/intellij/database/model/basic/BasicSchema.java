package com.intellij.database.model.basic;

import org.jetbrains.annotations.Nullable;

/** A schema of a database. */
public interface BasicSchema extends BasicNamespace {
  @Nullable BasicDatabase getDatabase();
}
