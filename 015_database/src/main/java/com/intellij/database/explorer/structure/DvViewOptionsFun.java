package com.intellij.database.explorer.structure;

import com.intellij.database.view.DatabaseViewOptions;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/** The view options of a project's database explorer. */
public final class DvViewOptionsFun {
  private DvViewOptionsFun() {
  }

  public static @NotNull DvViewOptions getDatabaseViewOptions(@NotNull Project project) {
    return DatabaseViewOptions.getInstance(project);
  }

  public static @NotNull DvMutableViewOptions getDatabaseMutableViewOptions(@NotNull Project project) {
    return DatabaseViewOptions.getInstance(project);
  }
}
