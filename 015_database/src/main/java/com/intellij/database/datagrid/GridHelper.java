// Stand-in for the data grid platform: what a grid asks its environment (comparators of columns, dump sources...).
package com.intellij.database.datagrid;

import com.intellij.database.run.ui.grid.GridRowComparator;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GridHelper {
  Key<GridHelper> GRID_HELPER_KEY = Key.create("GridHelper");

  static @NotNull GridHelper get(@NotNull CoreGrid<?, ?> grid) {
    GridHelper helper = grid.getUserData(GRID_HELPER_KEY);
    return helper != null ? helper : new GridHelperImpl();
  }

  static void set(@NotNull CoreGrid<?, ?> grid, @NotNull GridHelper helper) {
    grid.putUserData(GRID_HELPER_KEY, helper);
  }

  @Nullable GridRowComparator createComparator(@NotNull GridColumn column);

  /** The code fragment an SQL expression's text is edited in: the grid's SQL dialect, with the names of its data source. */
  default @NotNull com.intellij.psi.PsiCodeFragment createExpressionCodeFragment(@NotNull String text, @NotNull com.intellij.openapi.project.Project project,
                                                                                  @NotNull CoreGrid<GridRow, GridColumn> grid) {
    return com.intellij.sql.psi.SqlPsiFacade.getInstance(project).createExpressionFragment(
      com.intellij.database.util.DbSqlUtilCore.getSqlDialect(DataGridUtilCore.getDbms(grid)), DataGridUtilCore.getDatabaseSystem(grid), null, text);
  }

  /** The code fragment a cell's text is edited in, in the cell's language (the SQL plugin's fragment is the one code fragment there is). */
  default @NotNull com.intellij.psi.PsiCodeFragment createCellCodeFragment(@NotNull String text, @NotNull com.intellij.openapi.project.Project project,
                                                                            @NotNull GridCellRequest<GridRow, GridColumn> request) {
    return new com.intellij.sql.psi.SqlCodeFragment(project, "cell", text,
                                                    com.intellij.database.run.ui.grid.renderers.DefaultTextRendererFactory.getLanguage(request), null);
  }

  /** The language of a cell's value; null: the grid's default. */
  default @Nullable com.intellij.lang.Language getCellLanguage(@NotNull GridCellRequest<GridRow, GridColumn> request) {
    return null;
  }

  /** Whether one value can be typed into cells of all the columns at once (columns of one type). */
  default boolean canEditTogether(@NotNull CoreGrid<?, ?> grid, @NotNull java.util.List<? extends GridColumn> columns) {
    return columns.stream().map(GridColumn::getType).distinct().count() <= 1;
  }

  /** The source a grid's rows are dumped (exported) from; null when they cannot be. */
  default @Nullable com.intellij.database.run.actions.DumpSource<?> createDumpSource(@NotNull DataGrid grid,
                                                                                     @NotNull com.intellij.openapi.actionSystem.AnActionEvent e) {
    return null;
  }

  /** What dumps the grid's rows of the source; null when they cannot be. */
  default @Nullable com.intellij.database.dump.DumpHandler<?> createDumpHandler(@NotNull com.intellij.database.run.actions.DumpSource<DataGrid> source,
                                                                                @NotNull com.intellij.database.dump.ExtractionHelper manager,
                                                                                @NotNull com.intellij.database.extractors.DataExtractorFactory factory,
                                                                                @NotNull com.intellij.database.extractors.ExtractionConfig config) {
    return null;
  }

  /** Puts the text into the grid's filter, the caret at the offset (-1: at its end). */
  default void setFilterText(@NotNull DataGrid grid, @NotNull String text, int caretOffset) {
    grid.setFilterText(text, caretOffset);
  }

  default boolean isDatabaseHookUp(@NotNull CoreGrid<?, ?> grid) {
    return false;
  }

  default @Nullable String getTableName(@NotNull CoreGrid<?, ?> grid) {
    return null;
  }

  /** What may refuse an edit of the grid (asked in order before a cell changes). */
  default @NotNull java.util.List<? extends com.intellij.database.run.ui.GridEditGuard> getEditGuards() {
    return java.util.List.of();
  }
}
