/*
 * Submits pending edits of a data grid, or hands off to the DML preview action when the grid has
 * several sources and join previews are enabled. isVisible decides whether submitting applies at
 * all. hasChangesToSubmit adds the need for pending changes and a grid that is not mid-edit, and
 * updateAvailability turns both into the presentation. submitChangesIfExists returns an already
 * finished callback when there is nothing to submit, and otherwise the grid's own submit callback.
 */
package com.intellij.database.run.actions;

import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtilCore;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.run.ui.GridDataSupport;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.util.ActionCallback;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class SubmitMutations extends DumbAwareAction implements GridAction {

  @Override
  public void update(@NotNull AnActionEvent e) {
    updateAvailability(e);
    DataGrid grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
    // Adds one condition on top of updateAvailability: submitting is disabled while the grid holds
    // unparsed values.
    e.getPresentation().setEnabled(e.getPresentation().isEnabled() && grid != null && !grid.getDataSupport().hasUnparsedValues());
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    boolean showPreviewForSeveralTables = DatabaseSettings.getSettings().isEnableShowPreviewForSqlJoins();
    DataGrid grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
    // A single-source grid, or disabled join previews, submits directly; a null grid falls through
    // to the preview branch.
    if (grid != null && (grid.getDataHookup().isForSingleSource() || !showPreviewForSeveralTables)) {
      submitChangesIfExists(e);
    }
    else {
      // If no action is registered under this id, getActionOrStub returns null and nothing
      // happens.
      AnAction previewDmAction = e.getActionManager().getActionOrStub("Console.TableResult.PreviewDml");
      if (previewDmAction != null) {
        previewDmAction.actionPerformed(e);
      }
    }
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  public static void updateAvailability(@NotNull AnActionEvent e) {
    if (!isVisible(e)) {
      e.getPresentation().setEnabledAndVisible(false);
      return;
    }
    else {
      e.getPresentation().setVisible(true);
      e.getPresentation().setEnabled(hasChangesToSubmit(e));
    }
  }

  public static boolean hasChangesToSubmit(AnActionEvent e) {
    if (!isVisible(e)) return false;
    // This cannot fail, since isVisible returns true only when a grid is found in the same data
    // context.
    DataGrid dataGrid = Objects.requireNonNull(GridUtil.getDataGrid(e.getDataContext()));
    GridDataSupport support = dataGrid.getDataSupport();
    return support.hasPendingChanges() && !dataGrid.isEditing();
  }

  public static @NotNull ActionCallback submitChangesIfExists(AnActionEvent e) {
    // ActionCallback.DONE lets callers chain on the result the same way whether or not there were
    // changes.
    if (!hasChangesToSubmit(e)) return ActionCallback.DONE;
    DataGrid dataGrid = Objects.requireNonNull(GridUtil.getDataGrid(e.getDataContext()));
    return dataGrid.submit();
  }

  public static boolean isVisible(AnActionEvent e) {
    DataGrid dataGrid = GridUtil.getDataGrid(e.getDataContext());
    // Visible when the grid is editable or backed by a table, when submission is deferred or
    // changes are still pending, and when edit actions are not hidden for this place; an
    // immediate-submit grid with no pending changes is therefore hidden.
    return dataGrid != null &&
           (dataGrid.isEditable() || DataGridUtilCore.getDatabaseTable((CoreGrid)dataGrid) != null) &&
           (!dataGrid.getDataSupport().isSubmitImmediately() || dataGrid.getDataSupport().hasPendingChanges()) &&
           !GridUtil.hideEditActions(dataGrid, e.getPlace());
  }
}
