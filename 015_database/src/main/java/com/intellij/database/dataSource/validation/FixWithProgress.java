/*
 * Base for a named fix of a data source setup; subclasses put the work in run, which gets a
 * progress indicator and maybe an editor.
 */
package com.intellij.database.dataSource.validation;

import com.intellij.database.view.ui.DatabaseConfigEditor;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.NlsContexts;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents an action that should fix a problem with the data source configuration.
 */
public abstract class FixWithProgress {
  private final @NlsContexts.ProgressTitle String myName;

  public FixWithProgress(@NlsContexts.ProgressTitle @NotNull String name) {myName = name;}

  /**
   * Returns true unless a subclass overrides it.
   */
  public boolean canBeExecutedWithoutUI() {
    return true;
  }

  @NlsContexts.ProgressTitle
  @NotNull
  public String getName() {
    return myName;
  }

  /**
   * The editor may be null, so implementations must handle that case.
   */
  public abstract void run(@NotNull ProgressIndicator indicator, @Nullable DatabaseConfigEditor editor);
}
