/*
 * Builds a popup group of sampling entries: one `ChangeTableSamplingSizeAction` for each preset
 * size, followed by one that disables sampling. The group appears only for table grids whose table
 * and DBMS support sampling. Its own label shows the grid's current sampling size, or a disabled
 * text when none is set.
 */
package com.intellij.database.run.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.DataGridUtilCore;
import com.intellij.database.datagrid.DatabaseTableGridDataHookUp;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.NlsSafe;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ChangeTableSamplingSizeActionGroup extends DefaultActionGroup implements DumbAware {
  /**
   * The presets are passed as percentage text, and their order here is the order of the menu
   * entries.
   */
  private static final List<@NlsSafe String> DEFAULT_TABLE_SAMPLING_SIZES = Arrays.asList("0.1", "0.5", "1", "2", "5", "10", "20", "30", "50", "70", "90");

  public ChangeTableSamplingSizeActionGroup() {
    // Making the group a popup shows the entries as a submenu instead of inlining them into the
    // parent menu.
    setPopup(true);
    setActions();
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  /**
   * Returning true asks the toolbar to show the group's text, which carries the current size, and
   * not only an icon.
   */
  public boolean displayTextInToolbar() {
    return true;
  }

  private void setActions() {
    // Clearing first means that a repeated call rebuilds the list instead of appending duplicate
    // entries.
    removeAll();
    for (@NlsSafe String size : DEFAULT_TABLE_SAMPLING_SIZES) {
      AnAction action = new ChangeTableSamplingSizeAction(size);
      add(action);
    }
    // The null-size entry goes last, after all presets, and turns sampling off.
    add(new ChangeTableSamplingSizeAction(null));
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    DataGrid grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
    // All three checks must hold: a grid is present, its hookup is a database table hookup, and
    // the table and DBMS support sampling.
    e.getPresentation().setEnabledAndVisible(
      grid != null && grid.getDataHookup() instanceof DatabaseTableGridDataHookUp &&
      DbImplUtilCore.supportsTableSampling(DataGridUtil.getDatabaseTable(grid), DataGridUtil.getDbms(grid)));
    if (grid != null) {
      // The cast assumes the grid is a `CoreGrid`, the same assumption
      // `ChangeTableSamplingSizeAction` makes when applying a size.
      @NlsSafe String size = DataGridUtilCore.getTableSamplingSize((CoreGrid)grid);
      // A null size shows the disabled text; a size such as "5" is formatted into the percent
      // message.
      e.getPresentation().setText(size == null
                                  ? DatabaseBundle.message("action.Console.TableResult.ChangeTableSample.disabled.text")
                                  : DatabaseBundle.message("action.Console.TableResult.ChangeTableSample.percent.text", size));
    }
    else {
      // Without a grid, the label falls back to the group's template text.
      e.getPresentation().setText(getTemplateText());
    }
  }
}
