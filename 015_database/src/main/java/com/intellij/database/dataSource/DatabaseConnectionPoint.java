package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

/** What a connection is opened to: a data source, or one of its session templates. */
public interface DatabaseConnectionPoint {
  @NotNull LocalDataSource getDataSource();

  /** Whether statements that change the database are refused on the data source. */
  default boolean isReadOnly() {
    return getDataSource().isReadOnly();
  }

  @NotNull String getName();

  @Nullable String getUrl();

  @NotNull Dbms getDbms();

  @Nullable DatabaseDriver getDatabaseDriver();

  @Nullable String getAuthProviderId();

  @Nullable String getAdditionalProperty(@NotNull String name);

  @NotNull Map<String, String> getDriverProperties();

  /** The id the statistics and the connection logs know the data source by. */
  default @NotNull String toDataSourceId() {
    return getDataSource().getUniqueId();
  }

  static @NotNull String toDataSourceId(@NotNull DatabaseConnectionPoint point) {
    return point.toDataSourceId();
  }
}
