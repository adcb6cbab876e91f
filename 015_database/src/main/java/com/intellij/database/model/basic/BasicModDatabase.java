package com.intellij.database.model.basic;

/** A changeable database. */
public interface BasicModDatabase extends BasicModNamedElement, BasicDatabase {
  /** The schemas of the database, introspected or not. */
  @org.jetbrains.annotations.NotNull Iterable<? extends BasicModSchema> getAllSchemasInDatabase();
}
