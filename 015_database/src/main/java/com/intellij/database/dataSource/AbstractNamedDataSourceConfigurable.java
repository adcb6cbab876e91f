package com.intellij.database.dataSource;

import com.intellij.database.dataSource.url.StatelessJdbcUrlParser;
import com.intellij.openapi.project.Project;
import kotlinx.coroutines.CoroutineScope;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A page that edits a data source with a name: the name can be made up from its settings. */
public abstract class AbstractNamedDataSourceConfigurable<T> extends AbstractDatabaseConfigurable<T> {
  protected AbstractNamedDataSourceConfigurable(@NotNull Project project, @NotNull T target) {
    super(project, target);
  }

  /** The data source the page edits. */
  public @NotNull T getDataSource() {
    return getTarget();
  }

  /** The name, made unique among the objects of the dialog. */
  public @NotNull String createUniqueName(@NotNull String baseName) {
    return myController == null ? baseName : myController.generateObjectName(getTarget(), baseName);
  }

  /** The working data source with what the page shows now. */
  public abstract @NotNull T getTempDataSource();

  /** Saves what the page shows into the data source. */
  public abstract void saveData(@NotNull LocalDataSource dataSource, boolean copyCredentials, boolean actual);

  public abstract @NotNull String getNameValue();

  /** Sets a name made up from the settings, unless the user typed one. */
  public abstract void setGeneratedName(@NotNull String name);

  public abstract void setDriver(@Nullable DatabaseDriver driver);

  public abstract void showErrorNotification(@Nls String message, @NotNull Object id);

  public abstract @Nullable StatelessJdbcUrlParser getActiveParser();

  public abstract @NotNull CoroutineScope getCoroutineScope();

  @Override
  public @NotNull T getTempTarget() {
    return getTempDataSource();
  }

  @Override
  public boolean isTempTarget(@Nullable Object target) {
    return target == getTempDataSource();
  }
}
