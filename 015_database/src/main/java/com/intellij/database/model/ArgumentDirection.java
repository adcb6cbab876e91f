package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

/** Which way a routine's argument passes: into the call, out of it, both, or as its result. */
public enum ArgumentDirection {
  IN("IN"),
  OUT("OUT"),
  INOUT("INOUT"),
  RETURN("RETURN");

  private final String myCode;

  ArgumentDirection(@NotNull String code) {
    myCode = code;
  }

  /** The keyword that declares the direction. */
  public @NotNull String getCode() {
    return myCode;
  }
}
