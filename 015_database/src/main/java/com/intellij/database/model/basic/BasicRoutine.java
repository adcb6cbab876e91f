package com.intellij.database.model.basic;

/** A function or a procedure of a schema. */
public interface BasicRoutine extends BasicSchemaObject {
  /** Whether it is a function (returns a value) rather than a procedure. */
  boolean isFunction();

  /** The kind of routine it is. */
  default @org.jetbrains.annotations.NotNull com.intellij.database.model.DasRoutine.Kind getRoutineKind() {
    return isFunction() ? com.intellij.database.model.DasRoutine.Kind.FUNCTION : com.intellij.database.model.DasRoutine.Kind.PROCEDURE;
  }
}
