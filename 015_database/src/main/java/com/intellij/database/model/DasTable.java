package com.intellij.database.model;

/** A table or a view. */
public interface DasTable extends DasObject {
  boolean isSystem();

  boolean isTemporary();
}
