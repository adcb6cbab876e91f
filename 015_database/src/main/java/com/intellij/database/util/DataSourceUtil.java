package com.intellij.database.util;

import com.intellij.database.dataSource.LocalDataSource;
import org.jetbrains.annotations.NotNull;

/** Helpers on data sources. */
public final class DataSourceUtil {
  private DataSourceUtil() {
  }

  /** What the last connection told of the server and the driver, one fact a line. */
  public static @NotNull String formatDataSourceInfoString(@NotNull LocalDataSource dataSource) {
    StringBuilder sb = new StringBuilder();
    sb.append("DBMS: ").append(dataSource.getDbms().getDisplayName());
    if (dataSource.getVersion() != Version.ZERO) sb.append(" (ver. ").append(dataSource.getVersion()).append(")");
    if (dataSource.getDriverVersion() != null) sb.append("\nDriver: ").append(dataSource.getDriverVersion());
    return sb.toString();
  }

  /** Synchronizes the data source of the context when its options ask for it. */
  public static @org.jetbrains.annotations.Nullable AsyncTask<com.intellij.database.dataSource.SyncQueue.SyncResult> performAutoSyncTask(
    @NotNull LoaderContext context) {
    return DataSourceUtilKt.performAutoSyncTask(context, false);
  }

  public static @org.jetbrains.annotations.Nullable AsyncTask<com.intellij.database.dataSource.SyncQueue.SyncResult> performAutoSyncTask(
    @NotNull LoaderContext context, boolean manual) {
    return DataSourceUtilKt.performAutoSyncTask(context, manual);
  }
}
