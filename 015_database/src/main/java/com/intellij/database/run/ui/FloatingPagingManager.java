// Stand-in for the data grid platform: the floating paging toolbar of grids.
package com.intellij.database.run.ui;

import com.intellij.openapi.util.Key;

public final class FloatingPagingManager {
  /** Set on grids that show the floating paging toolbar. */
  public static final Key<Boolean> AVAILABLE_FOR_GRID_TYPE = Key.create("FloatingPagingManager.AVAILABLE_FOR_GRID_TYPE");

  private FloatingPagingManager() {
  }
}
