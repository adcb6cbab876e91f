package com.intellij.database.introspection;

import com.intellij.database.util.ObjectPath;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/** The objects a script affects. */
public final class Impactees {
  public final @NotNull List<ObjectPath> paths;

  public Impactees(@NotNull List<ObjectPath> paths) {
    this.paths = paths;
  }

  public boolean hasObjects() {
    return !paths.isEmpty();
  }
}
