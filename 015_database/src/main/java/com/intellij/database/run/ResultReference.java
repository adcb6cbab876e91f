package com.intellij.database.run;

import org.jetbrains.annotations.NotNull;

/** A cell's value that stays on the server (a LOB read by parts), held by its reference. */
public final class ResultReference {
  private final Object myReference;

  public ResultReference(@NotNull Object reference) {
    myReference = reference;
  }

  public @NotNull Object getReference() {
    return myReference;
  }
}
