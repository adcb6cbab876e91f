package com.intellij.database.view.ui;

import com.intellij.database.psi.DbDataSource;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/** The configuration being edited (the dialog's working copies), which validators read instead of the saved one. */
public interface ActualConfigInfoProvider {
  /** The working copy of the object when it is being edited, else the object. */
  <T> @NotNull T getTempTargetOrTarget(@NotNull T target);

  @NotNull Collection<DbDataSource> getDataSources();
}
