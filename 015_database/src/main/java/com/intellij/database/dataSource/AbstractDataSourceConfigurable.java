package com.intellij.database.dataSource;

import com.intellij.database.dataSource.validation.DataSourceProblem;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A page that edits a data source of a data source manager. */
public abstract class AbstractDataSourceConfigurable<M extends DataSourceManager<?>, T extends RawDataSource> extends AbstractNamedDataSourceConfigurable<T> {
  protected final @NotNull M myManager;
  protected final @NotNull T myDataSource;

  protected AbstractDataSourceConfigurable(@NotNull M manager, @NotNull T dataSource, @NotNull Project project) {
    super(project, dataSource);
    myManager = manager;
    myDataSource = dataSource;
  }

  public @NotNull M getManager() {
    return myManager;
  }

  /** Whether the page makes the data source: its manager does not hold it yet. */
  public boolean isNewDataSource() {
    return !myManager.getDataSources().contains(myDataSource);
  }

  /** Shows the problem on the page; returns whether the page could show it. */
  public boolean displayProblem(@Nullable DataSourceProblem problem) {
    return false;
  }
}
