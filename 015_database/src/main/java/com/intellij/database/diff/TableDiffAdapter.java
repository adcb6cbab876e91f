package com.intellij.database.diff;

import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridModel;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.ModelIndex;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import com.intellij.database.diff.TableDiffBuilder.Data;
import com.intellij.database.diff.TableDiffBuilder.TableData;
import com.intellij.database.diff.TableDiffBuilder.TableDiffResult;
import com.intellij.database.diff.TableDiffEditor.DiffTablePanel;
import com.intellij.database.run.ui.DataAccessType;
import com.intellij.database.run.ui.grid.editors.GridCellEditorHelper;
import com.intellij.database.util.DbImplUtil;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.Pair;
import com.intellij.util.containers.JBIterable;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class TableDiffAdapter {
  private static ObjectWrapper.HasherAndComparator<Object> getValueHasher(@NotNull DataGrid grid) {
    GridCellEditorHelper editorHelper = GridCellEditorHelper.get(grid);
    return new ObjectWrapper.HasherAndComparator<>() {
      @Override
      public boolean equals(Object o1, Object o2) {
        return editorHelper.areValuesEqual(o1, o2, grid);
      }

      @Override
      public int hash(Object o) {
        return DbImplUtil.valueHashCode(o);
      }
    };
  }

  public static Data adapt(@NotNull DiffTablePanel grid1, @NotNull Iterable<ModelIndex<GridRow>> skippedRows1,
                           @NotNull Iterable<ModelIndex<GridColumn>> skippedCols1,
                           @NotNull DiffTablePanel grid2, @NotNull Iterable<ModelIndex<GridRow>> skippedRows2,
                           @NotNull Iterable<ModelIndex<GridColumn>> skippedCols2,
                           @NotNull TableDiffSettingsHolder.Settings settings, @NotNull ProgressIndicator indicator,
                           @NotNull Couple<? extends List<Integer>> skippedCols, @NotNull Couple<? extends List<Integer>> skippedRows) {
    TableData data1 = adapt(grid1, skippedRows1, skippedCols1, skippedRows.first, skippedCols.first);
    TableData data2 = adapt(grid2, skippedRows2, skippedCols2, skippedRows.second, skippedCols.second);
    return new Data(Couple.of(data1, data2), settings, indicator);
  }

  private static @NotNull TableData adapt(@NotNull DiffTablePanel grid, @NotNull Iterable<ModelIndex<GridRow>> skippedRows,
                                          @NotNull Iterable<ModelIndex<GridColumn>> skippedCols,
                                          List<Integer> skippedVisRows, List<Integer> skippedVisCols) {
    List<ColumnDescriptor> columns = new ArrayList<>();
    List<List<Object>> values = new ArrayList<>();

    final List<ModelIndex<GridColumn>> cols = difference(grid, grid.getVisibleColumns().asIterable(), skippedCols);
    final List<ModelIndex<GridRow>> rows = difference(grid, grid.getVisibleRows().asIterable(), skippedRows);

    final GridModel<GridRow, GridColumn> model = grid.getDataModel(DataAccessType.DATA_WITH_MUTATIONS);
    final ObjectWrapper.HasherAndComparator<Object> hasher = getValueHasher(grid);

    if (!grid.getResultView().isTransposed()) {
      for (ModelIndex<GridColumn> col : cols) {
        columns.add(model.getColumn(col));
      }
    }
    else {
      // in transposed view every visible row becomes an untyped column
      for (ModelIndex<GridRow> r : rows) {
        final GridRow row = model.getRow(r);
        columns.add(new DataConsumer.Column(row == null ? 0 : row.getRowNum(), "", Types.OTHER, "", Object.class.getName()));
      }
    }

    for (JBIterable<Pair<ModelIndex<GridRow>, ModelIndex<GridColumn>>> band : iterateCells(rows, cols, !grid.getResultView().isTransposed())) {
      final List<Object> row = new ArrayList<>();
      for(Pair<ModelIndex<GridRow>, ModelIndex<GridColumn>> cell : band) {
        row.add(new ObjectWrapper(model.getValueAt(cell.first, cell.second), hasher));
      }
      values.add(row);
    }

    generateSkipped(grid, rows, model.getRowCount(), !grid.getResultView().isTransposed() ? skippedVisRows : skippedVisCols);
    generateSkipped(grid, cols, model.getColumnCount(), grid.getResultView().isTransposed() ? skippedVisRows : skippedVisCols);

    return new TableData(columns, values);
  }

  private static <T> void generateSkipped(@NotNull DataGrid grid, @NotNull Iterable<ModelIndex<T>> ids, int count, @NotNull List<Integer> skipped) {
    final IntSet existing = new IntOpenHashSet();

    for(ModelIndex<T> index : ids) {
      existing.add(index.toView(grid).asInteger());
    }

    for(int i = 0; i < count; i ++) {
      if(!existing.contains(i)) {
        skipped.add(i);
      }
    }
  }

  private static JBIterable<JBIterable<Pair<ModelIndex<GridRow>, ModelIndex<GridColumn>>>> iterateCells
  (Iterable<ModelIndex<GridRow>> rows, Iterable<ModelIndex<GridColumn>> cols, boolean rowWise) {
    if(rowWise) {
      return JBIterable.from(rows)
        .transform(row -> iterateRowCells(row, cols));
    }
    else {
      return JBIterable.from(cols)
        .transform(col -> iterateColumnCells(col, rows));
    }
  }

  private static @NotNull JBIterable<Pair<ModelIndex<GridRow>, ModelIndex<GridColumn>>> iterateColumnCells(ModelIndex<GridColumn> col,
                                                                                                          Iterable<ModelIndex<GridRow>> rows) {
    return JBIterable.from(rows)
      .transform(row -> Pair.create(row, col));
  }

  private static @NotNull JBIterable<Pair<ModelIndex<GridRow>, ModelIndex<GridColumn>>> iterateRowCells(ModelIndex<GridRow> row,
                                                                                                        Iterable<ModelIndex<GridColumn>> cols) {
    return JBIterable.from(cols)
      .transform(col -> Pair.create(row, col));
  }

  private static <T> List<ModelIndex<T>> difference(@NotNull DataGrid grid, @NotNull Iterable<ModelIndex<T>> visible,
                                                    @NotNull Iterable<ModelIndex<T>> skipped) {
    final List<ModelIndex<T>> res = new ArrayList<>();
    final IntSet sset = new IntOpenHashSet();

    for(ModelIndex<T> index : skipped) {
      sset.add(index.asInteger());
    }

    for(ModelIndex<T> index : visible) {
      if(!sset.contains(index.asInteger())) {
        res.add(index);
      }
    }

    res.sort(Comparator.comparingInt(o -> o.toView(grid).asInteger()));

    return res;
  }

  public static TableDiffResult process(@NotNull DiffTablePanel grid1, @NotNull Iterable<ModelIndex<GridRow>> skippedRows1,
                                        @NotNull Iterable<ModelIndex<GridColumn>> skippedCols1,
                                        @NotNull DiffTablePanel grid2, @NotNull Iterable<ModelIndex<GridRow>> skippedRows2,
                                        @NotNull Iterable<ModelIndex<GridColumn>> skippedCols2,
                                        @NotNull TableDiffSettingsHolder.Settings settings, @NotNull ProgressIndicator indicator) {
    Couple<? extends List<Integer>> skippedCols = Couple.of(new IntArrayList(), new IntArrayList());
    Couple<? extends List<Integer>> skippedRows = Couple.of(new IntArrayList(), new IntArrayList());

    final TableDiffResult subRes = TableDiffBuilder.process(adapt(grid1, skippedRows1, skippedCols1, grid2, skippedRows2, skippedCols2,
                                                                  settings, indicator,
                                                                  skippedCols, skippedRows));
    return subRes.recover(skippedCols, skippedRows);
  }
}
