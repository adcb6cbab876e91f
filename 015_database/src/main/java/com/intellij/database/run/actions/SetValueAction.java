/*
 * Provides grid editing actions that write one fixed reserved value (unset, default or null) into
 * every selected cell. Each subclass passes its value to the shared constructor and decides per
 * column whether that value may be written. update() shows the action only when all selected
 * columns pass that check, and actionPerformed() writes the value into the whole selected row and
 * column block.
 */
package com.intellij.database.run.actions;

import com.intellij.database.Dbms;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.DataGridUtilCore;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.datagrid.SelectionModel;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicTableColumn;
import com.intellij.database.run.ReservedCellValue;
import com.intellij.database.run.ui.DataAccessType;
import com.intellij.database.run.ui.ExpressionValueSupportKt;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.JBIterable;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

/**
 * Subclasses supply the reserved value and the per-column rule; the base class handles visibility
 * and writing.
 */
public abstract class SetValueAction extends AnAction implements DumbAware, GridEditAction {
  /**
   * The same value is written into every selected cell, so one action instance always writes one
   * kind of value.
   */
  private final ReservedCellValue myValue;

  protected SetValueAction(ReservedCellValue value) {
    myValue = value;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    final DataGrid grid = GridUtil.getDataGrid(e.getDataContext());
    // A missing, read-only or not-yet-ready grid hides the action before the selection is
    // inspected.
    if (grid == null || !grid.isEditable() || !grid.isReady()) {
      e.getPresentation().setEnabledAndVisible(false);
      return;
    }

    SelectionModel<GridRow, GridColumn> selectionModel = grid.getSelectionModel();
    // There must be at least one row and one column selected. This also keeps the column check
    // below from passing on an empty list, where it would return true.
    e.getPresentation().setEnabledAndVisible(selectionModel.getSelectedRowCount() >= 1 &&
                                             selectionModel.getSelectedColumnCount() >= 1 &&
                                             areSelectedColumnsAssignable(grid));
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    final DataGrid grid = GridUtil.getDataGrid(e.getDataContext());
    if (grid != null) {
      // Any active cell edit is cancelled first, so the open editor is closed before the selected
      // cells are overwritten.
      grid.cancelEditing();
      grid.setCells(grid.getSelectionModel().getSelectedRows(), grid.getSelectionModel().getSelectedColumns(), myValue);
    }
  }

  /**
   * The column may be null. Each subclass handles that through its own lookup.
   */
  protected abstract boolean canSetValue(@NotNull DataGrid grid, @Nullable GridColumn column);

  @TestOnly
  public ReservedCellValue getValue() {
    return myValue;
  }

  private boolean areSelectedColumnsAssignable(@NotNull DataGrid grid) {
    // The columns are read from the model that includes pending mutations, so the check sees the
    // grid as the user currently sees it.
    List<GridColumn> selectedColumns = grid.getDataModel(DataAccessType.DATA_WITH_MUTATIONS).getColumns(grid.getSelectionModel().getSelectedColumns());
    // The check keeps only the columns that fail canSetValue. The selection passes only when there
    // are none, so a single failing column hides the action.
    return JBIterable.from(selectedColumns)
      .filter(column -> !canSetValue(grid, column))
      .isEmpty();
  }

  public static class ClearCellAction extends SetValueAction {
    public ClearCellAction() {
      super(ReservedCellValue.UNSET);
    }

    @Override
    protected boolean canSetValue(@NotNull DataGrid grid, @Nullable GridColumn column) {
      // The column is ignored here: clearing is allowed for every column, but only when the grid's
      // DBMS is document-oriented.
      return DataGridUtil.getDbms(grid).in(Dbms.DOCUMENT_ORIENTED);
    }
  }

  public static class SetDefaultAction extends SetValueAction {
    public SetDefaultAction() {
      super(ReservedCellValue.DEFAULT);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);
      // Hidden stays hidden; the extra check below can only turn the action off.
      if (!e.getPresentation().isEnabledAndVisible()) return;

      DataGrid grid = GridUtil.getDataGrid(e.getDataContext());
      // When the grid supports expression values, this action is hidden even though the columns
      // would accept the value.
      if (grid != null && ExpressionValueSupportKt.isExpressionValuesSupported(grid)) {
        e.getPresentation().setEnabledAndVisible(false);
      }
    }

    @Override
    protected boolean canSetValue(@NotNull DataGrid grid, @Nullable GridColumn column) {
      final DasColumn dasColumn = DataGridUtilCore.getDatabaseColumn(grid, column);
      // The database column must be known. It then passes if it declares an explicit default, or
      // if its data type still gives it one.
      return dasColumn != null && (dasColumn.getDefault() != null || dataTypeAcceptsDefault(dasColumn));
    }

    private static boolean dataTypeAcceptsDefault(@NotNull DasColumn dasColumn) {
      // Only basic table columns can be asked about their type; any other column kind counts as
      // having no default.
      BasicElement column = ObjectUtils.tryCast(DbImplUtilCore.unwrap(dasColumn), BasicTableColumn.class);
      if (column == null) return false;

      return DbImplUtil.getModelHelper(column).gridColumnHasDefaultValue(column);
    }
  }

  public static class SetNullAction extends SetValueAction {
    public SetNullAction() {
      super(ReservedCellValue.NULL);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);
      if (!e.getPresentation().isEnabledAndVisible()) return;

      DataGrid grid = GridUtil.getDataGrid(e.getDataContext());
      if (grid != null && ExpressionValueSupportKt.isExpressionValuesSupported(grid)) {
        e.getPresentation().setEnabledAndVisible(false);
      }
    }

    @Override
    protected boolean canSetValue(@NotNull DataGrid grid, @Nullable GridColumn column) {
      final DasColumn dasColumn = DataGridUtilCore.getDatabaseColumn(grid, column);
      // Null is allowed only for a known database column that is not declared NOT NULL.
      return dasColumn != null && !dasColumn.isNotNull();
    }
  }


  @NotNull
  @Override
  public ActionUpdateThread getActionUpdateThread() {
    // update() is run on a background thread.
    return ActionUpdateThread.BGT;
  }
}
