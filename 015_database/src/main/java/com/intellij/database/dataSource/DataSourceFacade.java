package com.intellij.database.dataSource;

import com.intellij.database.dataSource.url.StatelessJdbcUrlParser;
import com.intellij.database.view.ui.DatabaseConfigEditor;
import com.intellij.openapi.project.Project;
import kotlinx.coroutines.CoroutineScope;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What the panels of a data source page (general, URL, authentication) ask of the page. */
public interface DataSourceFacade {
  @NotNull Project getProject();

  DatabaseConfigEditor getController();

  @NotNull LocalDataSource getTempDataSource();

  void saveData(@NotNull LocalDataSource dataSource, boolean copyCredentials, boolean actual);

  @NotNull String getNameValue();

  void setGeneratedName(@NotNull String name);

  void setDriver(@Nullable DatabaseDriver driver);

  void onUserActivity();

  void showErrorNotification(@Nls String message, @NotNull Object id);

  @Nullable StatelessJdbcUrlParser getActiveParser();

  @NotNull CoroutineScope getCoroutineScope();
}
