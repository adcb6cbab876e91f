package com.intellij.database;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.settings.DataGridSettings;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.util.Key;
import com.intellij.ui.content.Content;

/** Data keys of the database tools: the grid in the context, its settings, its tab and the layout holding it. */
public final class DatabaseDataKeys {
  public static final DataKey<DataGrid> DATA_GRID_KEY = GridUtil.DATA_GRID_KEY;
  public static final Key<DataGridSettings> DATA_GRID_SETTINGS_KEY = Key.create("DATA_GRID_SETTINGS_KEY");
  public static final DataKey<Content> DATA_GRID_CONTENT_KEY = DataKey.create("DATA_GRID_CONTENT_KEY");
  public static final DataKey<RunnerLayoutUi> DATA_GRID_RUNNER_LAYOUT_UI_KEY = DataKey.create("DATA_GRID_RUNNER_LAYOUT_UI_KEY");

  private DatabaseDataKeys() {
  }
}
