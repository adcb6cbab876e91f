/*
 * Each enum constant tests one condition under which a data grid must refuse edits and supplies
 * the hint text explaining why. rejectEdit inspects the grid's database or document hook-up, its
 * data source, its data model or its Swing parent chain, and getReasonInner yields the bare
 * reason. getReasonText wraps that reason in a shared "table read-only" template unless a constant
 * overrides it, either to show the bare text or, in META_DATA_ERROR, to use a "result set
 * read-only" template. Some getReasonInner bodies dereference values that only rejectEdit checks
 * for null, so they should run only after rejectEdit returned true for the same grid.
 */
package com.intellij.database.run.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.csv.ui.FormatsListAndPreviewPanel;
import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.DataGridUtilCore;
import com.intellij.database.datagrid.DatabaseGridDataHookUp;
import com.intellij.database.datagrid.DbGridDataHookUpUtil;
import com.intellij.database.datagrid.DocumentDataHookUp;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.dbimport.DataImporter;
import com.intellij.database.model.DasObject;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPresentationCore;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.GridTablesModel;
import com.intellij.openapi.editor.EditorBundle;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.util.ui.UIUtil;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public enum DbGridEditGuard implements GridEditGuard {
  /**
   * Rejects grids backed by the read-only preview hook-up; the hint is the generic editor "viewer"
   * message, shown without the table wrapper.
   */
  READ_ONLY_PREVIEW {
    @Override
    public boolean rejectEdit(@NotNull CoreGrid<GridRow, GridColumn> grid) {
      DatabaseGridDataHookUp hookUp = DataGridUtil.getDatabaseHookUp(grid);
      // instanceof is false for a null hook-up, so a grid with no database hook-up passes this
      // guard.
      return hookUp instanceof DbGridDataHookUpUtil.ReadOnlyDatabaseGridDataHookUp;
    }

    @NotNull
    @Override
    public String getReasonText(@NotNull CoreGrid<GridRow, GridColumn> grid) {
      return getReasonInner(grid);
    }

    @Override
    @NlsContexts.HintText
    @NotNull String getReasonInner(@NotNull CoreGrid<GridRow, GridColumn> grid) {
      //noinspection HardCodedStringLiteral
      return defaultMessage();
    }
  },
  READ_ONLY_DATABASE_TABLE {
    @Override
    public boolean rejectEdit(@NotNull CoreGrid<GridRow, GridColumn> grid) {
      DatabaseGridDataHookUp databaseGridDataHookUp = DataGridUtil.getDatabaseHookUp(grid);
      // Grids with no hook-up or no resolved table pass; only a known table that the hook-up
      // reports as not editable is rejected.
      return databaseGridDataHookUp != null && databaseGridDataHookUp.getDatabaseTable() != null && !databaseGridDataHookUp.isEditableTable();
    }

    @NotNull
    @Override
    public String getReasonText(@NotNull CoreGrid<GridRow, GridColumn> grid) {
      return getReasonInner(grid);
    }

    @Override
    @NlsContexts.HintText
    @NotNull String getReasonInner(@NotNull CoreGrid<GridRow, GridColumn> grid) {
      DasObject table = DataGridUtilCore.getDatabaseTable(grid);
      // The hint names the object kind as presented for the table's DBMS, then the table's name;
      // table is used without a null check, so this relies on the grid having a table.
      return DatabaseBundle.message("hint.text.can.t.edit", DbPresentationCore.getPresentableName(table.getKind(), DbImplUtilCore.getDbms(table)), DbPresentationCore.getPresentableName(table, true));
    }
  },
  READ_ONLY_CONNECTION {
    @Override
    public boolean rejectEdit(@NotNull CoreGrid<GridRow, GridColumn> grid) {
      DbDataSource system = DataGridUtilCore.getDatabaseSystem(grid);
      // A grid with no data source has no connection to check and passes.
      return system != null && !system.isWritable();
    }

    @NotNull
    @Override
    public String getReasonText(@NotNull CoreGrid<GridRow, GridColumn> grid) {
      return getReasonInner(grid);
    }

    @Override
    @NlsContexts.HintText
    @NotNull String getReasonInner(@NotNull CoreGrid<GridRow, GridColumn> grid) {
      return DatabaseBundle.message("hint.text.connection.read.only");
    }
  },
  MISSING_IDENTIFIER {
    @Override
    public boolean rejectEdit(@NotNull CoreGrid<GridRow, GridColumn> grid) {
      // Zero-column results are never rejected here; otherwise, if no WHERE clause can be built to
      // single out a row, updates cannot target rows.
      return grid.getDataModel(DataAccessType.DATABASE_DATA).getColumnCount() > 0 && !DataGridUtil.canBuildWhereClause(grid);
    }

    @Override
    @NlsContexts.HintText
    @NotNull String getReasonInner(@NotNull CoreGrid<GridRow, GridColumn> grid) {
      return DatabaseBundle.message("hint.text.missing.row.identifier");
    }
  },
  META_DATA_ERROR {
    @Override
    public boolean rejectEdit(@NotNull CoreGrid<GridRow, GridColumn> grid) {
      DatabaseGridDataHookUp hookUp = DataGridUtil.getDatabaseHookUp(grid);
      // The tables model is fetched again after the null check; requireNonNull only asserts what
      // the previous clause already tested.
      return hookUp != null && hookUp.getGridTablesModel() != null && Objects.requireNonNull(hookUp.getGridTablesModel()).isNotEditable();
    }

    @Override
    @NlsContexts.HintText
    @NotNull String getReasonInner(@NotNull CoreGrid<GridRow, GridColumn> grid) {
      DatabaseGridDataHookUp hookUp = DataGridUtil.getDatabaseHookUp(grid);
      // hookUp is used without a null check, so this relies on META_DATA_ERROR having rejected the
      // edit, which requires a hook-up.
      return Objects.requireNonNull(hookUp.getGridTablesModel()).getIsNotEditableReason();
    }

    @NotNull
    @Override
    @NlsContexts.HintText
    public String getReasonText(@NotNull CoreGrid<GridRow, GridColumn> grid) {
      // The model's reason is embedded in the result-set template rather than the default table
      // template.
      return DatabaseBundle.message("hint.text.div.style.text.align.center.result.set.read.only.br.div", getReasonInner(grid));
    }
  },
  UNRESOLVED_TABLE {
    @Override
    public boolean rejectEdit(@NotNull CoreGrid<GridRow, GridColumn> grid) {
      DatabaseGridDataHookUp hookUp = DataGridUtil.getDatabaseHookUp(grid);
      // An empty tables model means no table reference could be resolved for the result.
      return hookUp != null && hookUp.getGridTablesModel() != null && Objects.requireNonNull(hookUp.getGridTablesModel()).isTablesEmpty();
    }

    @Override
    @NlsContexts.HintText
    @NotNull String getReasonInner(@NotNull CoreGrid<GridRow, GridColumn> grid) {
      return DatabaseBundle.message("hint.text.unresolved.table.reference");
    }
  },
  MODAL_IMPORT {
    @Override
    public boolean rejectEdit(@NotNull CoreGrid<GridRow, GridColumn> grid) {
      // Editing is blocked while an import into the grid's table is in progress.
      return DataImporter.isBusy(DataGridUtilCore.getDatabaseTable(grid));
    }

    @Override
    @NlsContexts.HintText
    @NotNull String getReasonInner(@NotNull CoreGrid<GridRow, GridColumn> grid) {
      return DatabaseBundle.message("hint.text.it.using.in.data.import");
    }
  },
  SEARCH_PATH_MISMATCH {
    @Override
    public boolean rejectEdit(@NotNull CoreGrid<GridRow, GridColumn> grid) {
      // Any grid that is not ready is rejected, and the hint always reports a search path
      // mismatch.
      return !grid.isReady();
    }

    @Override
    @NotNull String getReasonInner(@NotNull CoreGrid<GridRow, GridColumn> grid) {
      return DatabaseBundle.message("hint.text.search.path.mismatch");
    }
  },
  CSV_PREVIEW {
    @Override
    public boolean rejectEdit(@NotNull CoreGrid<GridRow, GridColumn> grid) {
      // The cast requires the grid to be a DataGrid; the edit is rejected when its component sits
      // anywhere inside a format list and preview panel.
      return UIUtil.getParentOfType(FormatsListAndPreviewPanel.class, ((DataGrid)grid).getPanel().getComponent()) != null;
    }

    @NotNull
    @Override
    public String getReasonText(@NotNull CoreGrid<GridRow, GridColumn> grid) {
      return getReasonInner(grid);
    }

    @Override
    @NlsContexts.HintText
    @NotNull String getReasonInner(@NotNull CoreGrid<GridRow, GridColumn> grid) {
      // The hint embeds the label of the format dialog's OK action.
      return DatabaseBundle.message("hint.text.csv.preview", DatabaseBundle.message("dialog.ok.action.format"));
    }
  },
  READ_ONLY_FILE {
    @Override
    public boolean rejectEdit(@NotNull CoreGrid<GridRow, GridColumn> grid) {
      DocumentDataHookUp hookUp = GridUtil.getDocumentDataHookUp(grid);
      // A grid without a document hook-up passes; otherwise the document's read-only flag decides.
      return hookUp != null && hookUp.isReadOnly();
    }

    @NotNull
    @Override
    public String getReasonText(@NotNull CoreGrid<GridRow, GridColumn> grid) {
      return getReasonInner(grid);
    }

    @Override
    @NlsContexts.HintText
    @NotNull String getReasonInner(@NotNull CoreGrid<GridRow, GridColumn> grid) {
      return defaultMessage();
    }
  };

  @NotNull
  @Override
  @NlsContexts.HintText
  public String getReasonText(@NotNull CoreGrid<GridRow, GridColumn> grid) {
    // Default wrapping for constants that do not override it: the bare reason is inserted into the
    // centered "table read-only" template.
    return DatabaseBundle.message("hint.text.div.style.text.align.center.table.read.only.br.div", getReasonInner(grid));
  }

  @NotNull
  abstract String getReasonInner(@NotNull CoreGrid<GridRow, GridColumn> grid);

  @NlsContexts.HintText
  @NotNull
  private static String defaultMessage() {
    // Shared by READ_ONLY_PREVIEW and READ_ONLY_FILE, which report the generic editor viewer hint
    // instead of a database-specific reason.
    return EditorBundle.message("editing.viewer.hint");
  }
}
