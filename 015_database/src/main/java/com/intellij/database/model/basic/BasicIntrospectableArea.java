package com.intellij.database.model.basic;

/** A part of a model that is introspected as a whole (a schema, a database). */
public interface BasicIntrospectableArea extends BasicNamedElement {
  /** Grows each time the area is introspected again. */
  long getModificationVersion();
}
