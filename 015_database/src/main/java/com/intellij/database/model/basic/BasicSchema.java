package com.intellij.database.model.basic;

import org.jetbrains.annotations.Nullable;

/** A schema of a database. */
public interface BasicSchema extends BasicNamespace {
  @Nullable BasicDatabase getDatabase();

  /** When the schema was last introspected, in local time; null when not known. */
  default @Nullable java.time.LocalDateTime getLastIntrospectionLocalTimestamp() {
    return null;
  }
}
