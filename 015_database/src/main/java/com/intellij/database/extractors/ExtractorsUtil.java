// Stand-in for the data grid platform: helpers that turn the selected cells of a grid into predicates of a where clause.
package com.intellij.database.extractors;

import com.intellij.database.data.types.ColumnRef;
import com.intellij.database.data.types.PredicateValue;
import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridModel;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.ModelIndex;
import com.intellij.database.datagrid.ModelIndexSet;
import com.intellij.database.run.ui.DataAccessType;
import com.intellij.database.script.generator.dml.WhereClause;
import com.intellij.database.util.DdlBuilder;
import it.unimi.dsi.fastutil.ints.IntSet;
import kotlin.Triple;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class ExtractorsUtil {
  private ExtractorsUtil() {
  }

  /** A count (of bytes or chars) as it is shown (e.g. "1.5 kB"). */
  public static @NotNull String getPresentableSize(long size) {
    return size < 1024 ? String.valueOf(size) : com.intellij.openapi.util.text.StringUtil.formatFileSize(size);
  }

  /**
   * The (column, column index, value) lists the collector makes of the rows, in their order; a row it gives null for is
   * left out, and so is a row whose values in the columns given are those of a row before it.
   */
  public static @NotNull List<List<Triple<ColumnRef, ModelIndex<GridColumn>, Object>>> collectColumnsAndValuesList(
    @NotNull CoreGrid<GridRow, GridColumn> grid,
    @NotNull ModelIndexSet<GridRow> rows,
    @NotNull IntSet columns,
    @NotNull Function<ModelIndex<GridRow>, @Nullable List<Triple<ColumnRef, ModelIndex<GridColumn>, Object>>> collector) {
    GridModel<GridRow, GridColumn> model = grid.getDataModel(DataAccessType.DATA_WITH_MUTATIONS);
    List<List<Triple<ColumnRef, ModelIndex<GridColumn>, Object>>> result = new ArrayList<>();
    Set<List<Object>> seen = new HashSet<>();
    for (ModelIndex<GridRow> row : rows.asList()) {
      if (!row.isValid(grid)) continue;
      List<Triple<ColumnRef, ModelIndex<GridColumn>, Object>> values = collector.apply(row);
      if (values == null || values.isEmpty()) continue;
      List<Object> key = new ArrayList<>();
      for (int column : columns) key.add(model.getValueAt(row, ModelIndex.of(column)));
      if (!columns.isEmpty() && !seen.add(key)) continue;
      result.add(values);
    }
    return result;
  }

  /**
   * The where clause that holds for the rows of values: a row is its columns each equal to its value (a null value: IS
   * NULL), joined by AND, the rows joined by OR; the rows of a single column are one IN list when the system has IN.
   * Negated, the whole condition is put in NOT (...).
   */
  public static @NotNull WhereClause createWhereClauseTask(
    boolean negate,
    boolean supportsIn,
    @NotNull List<List<Triple<ColumnRef, ModelIndex<GridColumn>, Object>>> rows,
    @NotNull BiFunction<ModelIndex<GridColumn>, Object, PredicateValue> valueOf) {
    return builder -> {
      if (negate) builder.keyword("NOT").space().symbol("(");
      boolean singleColumn = rows.stream().allMatch(r -> r.size() == 1);
      List<Triple<ColumnRef, ModelIndex<GridColumn>, Object>> inList = new ArrayList<>();
      if (supportsIn && singleColumn && rows.size() > 1) {
        for (List<Triple<ColumnRef, ModelIndex<GridColumn>, Object>> row : rows) {
          if (row.get(0).getThird() != null) inList.add(row.get(0));
        }
      }
      boolean first = true;
      if (inList.size() > 1) {
        builder.columnRef(inList.get(0).getFirst().getName()).space().keyword("IN").space().symbol("(");
        for (int i = 0; i < inList.size(); i++) {
          if (i > 0) builder.symbol(",").space();
          valueOf.apply(inList.get(i).getSecond(), inList.get(i).getThird()).write(builder);
        }
        builder.symbol(")");
        first = false;
      }
      for (List<Triple<ColumnRef, ModelIndex<GridColumn>, Object>> row : rows) {
        if (inList.size() > 1 && row.get(0).getThird() != null) continue;
        if (!first) builder.space().keyword("OR").space();
        first = false;
        boolean group = rows.size() > 1 && row.size() > 1;
        if (group) builder.symbol("(");
        for (int i = 0; i < row.size(); i++) {
          if (i > 0) builder.space().keyword("AND").space();
          writePredicate(builder, row.get(i), valueOf);
        }
        if (group) builder.symbol(")");
      }
      if (negate) builder.symbol(")");
    };
  }

  private static void writePredicate(@NotNull DdlBuilder builder,
                                     @NotNull Triple<ColumnRef, ModelIndex<GridColumn>, Object> cell,
                                     @NotNull BiFunction<ModelIndex<GridColumn>, Object, PredicateValue> valueOf) {
    builder.columnRef(cell.getFirst().getName()).space();
    if (cell.getThird() == null) {
      builder.keywords("IS", "NULL");
    }
    else {
      builder.symbol("=").space();
      valueOf.apply(cell.getSecond(), cell.getThird()).write(builder);
    }
  }
}
