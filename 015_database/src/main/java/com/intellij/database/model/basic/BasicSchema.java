package com.intellij.database.model.basic;

import org.jetbrains.annotations.Nullable;

/** A schema of a database. */
public interface BasicSchema extends BasicNamespace {
  @Nullable BasicDatabase getDatabase();

  /** A schema is in itself (its objects and it are scripted, refreshed and dropped as the schema's). */
  @Override
  default @Nullable BasicSchema getSchema() {
    return this;
  }

  /** When the schema was last introspected, in local time; null when not known. */
  default @Nullable java.time.LocalDateTime getLastIntrospectionLocalTimestamp() {
    return null;
  }
}
