// Stand-in for the data grid platform: what grids do when a project opens (editors reopened then wait before loading data).
package com.intellij.database.datagrid;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class DataGridStartupActivity {
  private DataGridStartupActivity() {
  }

  /** Data editors reopened with the project do not load their data until they are shown. */
  public static final class DataEditorConfigurator {
    private static final Key<Boolean> DELAY_LOADING = Key.create("DataEditorConfigurator.DELAY_LOADING");
    private static final Map<Project, String> ourLaunchIds = new ConcurrentHashMap<>();
    private static final Map<Project, Boolean> ourSafe = new ConcurrentHashMap<>();

    private DataEditorConfigurator() {
    }

    /** An id of this opening of the project: the state of editors saved in another one is stale. */
    public static @NotNull String getLaunchId(@NotNull Project project) {
      return ourLaunchIds.computeIfAbsent(project, p -> UUID.randomUUID().toString());
    }

    /** Whether the project has finished opening, so that data can be loaded at once. */
    public static boolean isSafeToLoadData(@NotNull Project project) {
      return ourSafe.getOrDefault(project, Boolean.TRUE);
    }

    public static void setSafeToLoadData(@NotNull Project project, boolean safe) {
      ourSafe.put(project, safe);
    }

    public static void delayLoading(@NotNull CoreGrid<?, ?> grid) {
      grid.putUserData(DELAY_LOADING, Boolean.TRUE);
    }

    public static void disableLoadingDelay(@NotNull CoreGrid<?, ?> grid) {
      grid.putUserData(DELAY_LOADING, null);
    }

    public static boolean isLoadingDelayed(@NotNull CoreGrid<?, ?> grid) {
      return Boolean.TRUE.equals(grid.getUserData(DELAY_LOADING));
    }
  }
}
