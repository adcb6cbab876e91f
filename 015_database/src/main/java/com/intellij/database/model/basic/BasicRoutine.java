package com.intellij.database.model.basic;

/** A function or a procedure of a schema. */
public interface BasicRoutine extends BasicSchemaObject {
  /** Whether it is a function (returns a value) rather than a procedure. */
  boolean isFunction();
}
