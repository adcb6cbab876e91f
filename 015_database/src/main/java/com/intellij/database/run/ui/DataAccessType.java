// Stand-in for the data grid platform: which model of a grid is read (the loaded data, or with the pending edits).
package com.intellij.database.run.ui;

public enum DataAccessType {
  DATABASE_DATA,
  DATA_WITH_MUTATIONS
}
