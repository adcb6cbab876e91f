package com.intellij.database.dataSource.validation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

/** Something of the Data Sources and Drivers dialog whose settings can have problems (a data source, a driver, a mapping). */
public interface DataSourceProblemsProvider {
  /** What to check: the edited copy when the page is open, else the object itself. */
  @Nullable Object getErrorsTarget();

  /** The problems of the target. */
  @NotNull Set<DataSourceProblem> getErrors(@NotNull String dataSourceName, Object target);
}
