package com.intellij.database.explorer.structure;

import com.intellij.database.BasicModelRegistry;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/** What the explorer's tree is built with: the project, the view options and the registry of models. */
public final class DvTreeContext {
  public final @NotNull Project project;
  public final @NotNull DvViewOptions vo;
  public final @NotNull BasicModelRegistry modelRegistry;

  public DvTreeContext(@NotNull Project project, @NotNull DvViewOptions vo, @NotNull BasicModelRegistry modelRegistry) {
    this.project = project;
    this.vo = vo;
    this.modelRegistry = modelRegistry;
  }
}
