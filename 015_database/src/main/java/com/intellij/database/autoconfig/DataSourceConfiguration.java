package com.intellij.database.autoconfig;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

/**
 * The connection settings a detector read from an application's configuration, from which
 * {@link DataSourceConfigUtil#buildDataSource} makes a data source: a database on a host and port, or a database file
 * (a path, relative to the application's root when it is not found as given).
 */
public interface DataSourceConfiguration {
  @Nullable String getHost();

  @Nullable String getPort();

  @Nullable String getDatabase();

  @Nullable String getUserName();

  @Nullable String getPassword();

  @Nullable VirtualFile getApplicationRoot();
}
