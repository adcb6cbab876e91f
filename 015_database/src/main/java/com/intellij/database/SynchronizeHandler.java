package com.intellij.database;

import com.intellij.database.model.RawDataSource;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/** Hears of synchronizations of data sources the user asks for. */
public interface SynchronizeHandler {
  ExtensionPointName<SynchronizeHandler> EP_NAME = ExtensionPointName.create("com.intellij.database.synchronizeHandler");

  void synchronizationStarted(@NotNull Project project, @NotNull RawDataSource dataSource);

  /** Called before a refresh of the data source that the user asked for starts. */
  default void beforeSynchronize(@NotNull Project project, @NotNull RawDataSource dataSource) {
  }
}
