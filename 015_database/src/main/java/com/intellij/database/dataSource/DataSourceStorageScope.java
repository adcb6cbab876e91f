package com.intellij.database.dataSource;

/** Where a data source is kept: in the project's .idea folder or in the application's settings (shared by all projects). */
public enum DataSourceStorageScope {
  DSSS_PROJECT,
  DSSS_APPLICATION
}
