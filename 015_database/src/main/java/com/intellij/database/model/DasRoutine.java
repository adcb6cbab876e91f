package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

/** A routine: a function or a procedure. */
public interface DasRoutine extends DasSchemaChild {
  enum Kind {FUNCTION, PROCEDURE}

  @NotNull Kind getRoutineKind();
}
