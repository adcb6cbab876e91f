package com.intellij.database.dataSource.validation;

import org.jetbrains.annotations.NotNull;

/** Where the problems found in the data sources and drivers being edited are shown. */
public interface DataSourceProblemsHolder {
  void addError(@NotNull DataSourceProblem problem);

  void removeError(@NotNull DataSourceProblem problem);
}
