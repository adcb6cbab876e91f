/*
 * Applies one fixed table sampling size to the grid in context, or disables sampling when built
 * with a null size. The size is stored on the grid, saved to the global settings and announced to
 * settings listeners. Then the grid's loader is asked to load again.
 */
package com.intellij.database.run.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtilCore;
import com.intellij.database.datagrid.GridLoader;
import com.intellij.database.datagrid.GridRequestSource;
import com.intellij.database.run.ui.DataGridRequestPlace;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.util.NlsSafe;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChangeTableSamplingSizeAction extends DumbAwareAction {
  /**
   * A null value means this entry turns sampling off rather than choosing a size.
   */
  private final String mySize;

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  public ChangeTableSamplingSizeAction(@Nullable @NlsSafe String size) {
    // The label is the size text itself, such as "5", or the localized disable text when the size
    // is null.
    super(size != null ? size :DatabaseBundle.message("action.ChangeTableSamplingSizeAction.text.disable"));
    mySize = size;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    DataGrid grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
    e.getPresentation().setEnabledAndVisible(grid != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DataGrid grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
    if (grid == null) return;
    setTableSamplingSize(mySize, grid);
  }

  static void setTableSamplingSize(@Nullable String size, @NotNull DataGrid grid) {
    // The grid gets a non-null marker while the settings get the raw value. For "5" both receive
    // "5"; for null the grid stores "DISABLED" and the settings store null.
    grid.putUserData(DataGridUtilCore.TABLE_SAMPLING_SIZE_KEY, Objects.requireNonNullElse(size, "DISABLED"));
    DatabaseSettings.getSettings().setTableSamplingSize(size);
    DatabaseSettings.fireSettingsChanged();
    int changeIdx = 0;
    GridLoader loader = grid.getDataHookup().getLoader();
    // The cast requires the grid to be a `CoreGrid`; any other `DataGrid` would throw
    // `ClassCastException` here.
    GridRequestSource source = new GridRequestSource(new DataGridRequestPlace((CoreGrid)grid));
    // The load runs only after the new size is in the grid data and the settings, so the request
    // made here can see it.
    loader.load(source, changeIdx);
  }
}
