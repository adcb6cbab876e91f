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
 * Writes one reserved value (NULL, DEFAULT or UNSET) into every selected cell; subclasses decide
 * which columns may take it.
 */
public abstract class SetValueAction extends AnAction implements DumbAware, GridEditAction {
  private final ReservedCellValue myValue;

  @NotNull
  @Override
  public ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  protected SetValueAction(ReservedCellValue value) {
    myValue = value;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    final DataGrid grid = GridUtil.getDataGrid(e.getDataContext());
    // Hidden rather than just disabled when the grid is missing, read-only or not ready.
    if (grid == null || !grid.isEditable() || !grid.isReady()) {
      e.getPresentation().setEnabledAndVisible(false);
      return;
    }

    SelectionModel<GridRow, GridColumn> selectionModel = grid.getSelectionModel();
    // Needs at least one row and one column, and every selected column must accept the value.
    e.getPresentation().setEnabledAndVisible(selectionModel.getSelectedRowCount() >= 1 &&
                                             selectionModel.getSelectedColumnCount() >= 1 &&
                                             areSelectedColumnsAssignable(grid));
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    final DataGrid grid = GridUtil.getDataGrid(e.getDataContext());
    if (grid != null) {
      // Any active cell editor is cancelled first, so its pending input is dropped instead of
      // being committed over the value set here.
      grid.cancelEditing();
      grid.setCells(grid.getSelectionModel().getSelectedRows(), grid.getSelectionModel().getSelectedColumns(), myValue);
    }
  }

  protected abstract boolean canSetValue(@NotNull DataGrid grid, @Nullable GridColumn column);

  @TestOnly
  public ReservedCellValue getValue() {
    return myValue;
  }

  private boolean areSelectedColumnsAssignable(@NotNull DataGrid grid) {
    List<GridColumn> selectedColumns = grid.getDataModel(DataAccessType.DATA_WITH_MUTATIONS).getColumns(grid.getSelectionModel().getSelectedColumns());
    // True only when no selected column is rejected; an empty column list also counts as
    // assignable.
    return JBIterable.from(selectedColumns).filter(column -> !canSetValue(grid, column)).isEmpty();
  }

  public static class SetNullAction extends SetValueAction {
    public SetNullAction() {
      super(ReservedCellValue.NULL);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);
      // Continues only if the base checks passed; it can hide the action but never re-enable it.
      if (!e.getPresentation().isEnabledAndVisible()) return;
      final DataGrid grid = GridUtil.getDataGrid(e.getDataContext());
      // Grids that support expression values hide this action.
      if (grid == null || !ExpressionValueSupportKt.isExpressionValuesSupported(grid)) return;
      e.getPresentation().setEnabledAndVisible(false);
    }

    @Override
    protected boolean canSetValue(@NotNull DataGrid grid, @Nullable GridColumn column) {
      DasColumn dasColumn = DataGridUtilCore.getDatabaseColumn(grid, column);
      // A column with no database metadata is treated as not nullable.
      return dasColumn != null && !dasColumn.isNotNull();
    }
  }

  public static class SetDefaultAction extends SetValueAction {
    public SetDefaultAction() {
      super(ReservedCellValue.DEFAULT);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);
      if (!e.getPresentation().isEnabledAndVisible()) return;
      final DataGrid grid = GridUtil.getDataGrid(e.getDataContext());
      if (grid == null || !ExpressionValueSupportKt.isExpressionValuesSupported(grid)) return;
      e.getPresentation().setEnabledAndVisible(false);
    }

    @Override
    protected boolean canSetValue(@NotNull DataGrid grid, @Nullable GridColumn column) {
      DasColumn dasColumn = DataGridUtilCore.getDatabaseColumn(grid, column);
      // Allowed if the column declares a default or its data type supplies one implicitly.
      return dasColumn != null && (dasColumn.getDefault() != null || dataTypeAcceptsDefault(dasColumn));
    }

    private static boolean dataTypeAcceptsDefault(@NotNull DasColumn dasColumn) {
      final BasicElement column = ObjectUtils.tryCast(DbImplUtilCore.unwrap(dasColumn), BasicTableColumn.class);
      // A column that does not unwrap to BasicTableColumn cannot have a type-level default.
      if (column == null) return false;
      return DbImplUtil.getModelHelper(column).gridColumnHasDefaultValue(column);
    }
  }

  public static class ClearCellAction extends SetValueAction {
    public ClearCellAction() {
      super(ReservedCellValue.UNSET);
    }

    @Override
    protected boolean canSetValue(@NotNull DataGrid grid, @Nullable GridColumn column) {
      // Depends only on the DBMS, not on the column, so every column of a document-oriented store
      // qualifies.
      return DataGridUtil.getDbms(grid).in(Dbms.DOCUMENT_ORIENTED);
    }
  }
}
