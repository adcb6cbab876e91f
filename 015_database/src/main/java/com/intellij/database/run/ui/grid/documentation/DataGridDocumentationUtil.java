/*
 * Builds SELECT statements that fetch rows linked to the selected grid rows through foreign keys,
 * in either of two directions: tables referenced by the grid table's own keys, or tables whose
 * keys point at the grid table. buildQueries picks the keys and passes each one to
 * collectKeyQueries. That method reads key values from each selected row through tryCollectValues,
 * turns them into a WHERE clause and generates the statement with the dialect's DML generator.
 * collectQuery then files each result in a map keyed by query text and records which keys produced
 * it.
 */
package com.intellij.database.run.ui.grid.documentation;

import com.intellij.database.Dbms;
import com.intellij.database.data.types.ColumnRef;
import com.intellij.database.data.types.DasColumnRef;
import com.intellij.database.data.types.PredicateValuesKt;
import com.intellij.database.data.types.PredicatesHelperKt;
import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtilCore;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridModel;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.datagrid.ModelIndex;
import com.intellij.database.datagrid.ModelIndexSet;
import com.intellij.database.extractors.ExtractorsUtil;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasConstraint;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.ModelRelationManager;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.run.ui.DataAccessType;
import com.intellij.database.script.generator.dml.DmlHelper;
import com.intellij.database.script.generator.dml.DmlTaskKt;
import com.intellij.database.script.generator.dml.DmlUtilKt;
import com.intellij.database.script.generator.dml.SelectGenerationResult;
import com.intellij.database.script.generator.dml.SelectTask;
import com.intellij.database.script.generator.dml.WhereClause;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.Version;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Triple;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds static helpers only; buildQueries is the single public entry point.
 */
public final class DataGridDocumentationUtil {

  /**
   * One generated query plus the data behind it: the target table, the key direction, target
   * column names paired by position with the grid's source columns, and one value array per
   * contributing row.
   */
  public static class QueryInfo {
    public final String query;
    public final DasTable table;
    public final boolean exported;
    public final String[] targetColumnNames;
    public final GridColumn[] sourceColumns;
    public final List<Object[]> values;
    /**
     * Comma-separated "name(columns)" labels of the keys that produced this query; collectQuery
     * appends to it after construction, which is why it is the only non-final field.
     */
    @NlsSafe
    public String keysAndColumns = "";

    QueryInfo(@NotNull String query,
              @NotNull DasTable table,
              boolean exported,
              String @NotNull [] targetColumnNames,
              GridColumn @NotNull [] sourceColumns,
              @NotNull List<Object[]> values) {
      this.query = query;
      this.table = table;
      this.exported = exported;
      this.targetColumnNames = targetColumnNames;
      this.sourceColumns = sourceColumns;
      this.values = values;
    }

    /**
     * Equality and hash use the query text alone, matching how collectQuery keys its map, so infos
     * with the same SQL compare equal even when their tables or values differ.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      QueryInfo info = (QueryInfo)o;
      return query.equals(info.query);
    }

    @Override
    public int hashCode() {
      return query.hashCode();
    }
  }

  /**
   * FOREIGN follows the grid table's own foreign keys to the tables they reference; EXPORTED
   * follows foreign keys of other tables that reference the grid table.
   */
  public enum KeyType {EXPORTED, FOREIGN}

  /**
   * Returns an empty list when the grid is not backed by a DasTable, when keyTypes is empty, or
   * when no selected row has a selected key column.
   */
  @NotNull
  public static List<QueryInfo> buildQueries(@NotNull DasDataSource dataSource, @NotNull DataGrid dataGrid,
                                             @NotNull ModelIndexSet<GridRow> selectedRows, @NotNull EnumSet<KeyType> keyTypes) {
    // tryCollectValues compares these selected column indices with the grid indices of the key
    // columns to decide whether a row contributes values.
    IntSet selectedColumnIndices = new IntOpenHashSet(dataGrid.getSelectionModel().getSelectedColumns().asArray());
    DasTable databaseTable = ObjectUtils.tryCast(DataGridUtilCore.getDatabaseTable((CoreGrid)dataGrid), DasTable.class);

    // Insertion order is kept, so foreign-key queries come before exported-key ones, and identical
    // SQL produced by different keys shares one entry.
    Map<String, QueryInfo> queries = new LinkedHashMap<>();

    if (keyTypes.contains(KeyType.FOREIGN) && databaseTable != null) {
      collectForeignKeyQueries(queries, databaseTable, dataSource.getDbms(), dataGrid, selectedRows, selectedColumnIndices);
    }

    if (keyTypes.contains(KeyType.EXPORTED) && databaseTable != null) {
      collectExportedKeyQueries(queries, databaseTable, dataSource.getDbms(), dataGrid, selectedRows, selectedColumnIndices);
    }

    return new ArrayList<>(queries.values());
  }

  private static void collectForeignKeyQueries(@NotNull Map<String, QueryInfo> queries,
                                               @NotNull DasTable databaseTable,
                                               @NotNull Dbms dbms,
                                               @NotNull DataGrid dataGrid,
                                               @NotNull ModelIndexSet<GridRow> selectedRows,
                                               @NotNull IntSet selectedColumns) {
    for (DasForeignKey key : ModelRelationManager.getForeignKeys(dataGrid.getProject(), databaseTable)) {
      collectKeyQueries(queries, databaseTable, dbms, dataGrid, selectedRows, selectedColumns, key, false);
    }
  }

  /**
   * The exported flag sets the direction. For a key orders.customer_id -> customers.id, an orders
   * grid uses exported=false, so the target is customers and the grid-side column is customer_id.
   * A customers grid reaches the same key with exported=true, so the target is orders and the
   * grid-side column is id.
   */
  private static void collectKeyQueries(@NotNull Map<String, QueryInfo> queries,
                                        @NotNull DasTable databaseTable,
                                        @NotNull Dbms dbms,
                                        @NotNull DataGrid dataGrid,
                                        @NotNull ModelIndexSet<GridRow> selectedRows,
                                        @NotNull IntSet selectedColumns,
                                        @NotNull DasForeignKey key,
                                        boolean exported) {
    DasTable table = exported ? key.getTable() : key.getRefTable();
    if (table == null) return;
    // These are the key's columns on the grid side, located in the grid by name; their indices
    // define which cells collectColumnsAndValuesList reads.
    JBIterable<ModelIndex<GridColumn>> keyColumns = JBIterable.from((exported ? key.getRefColumns() : key.getColumnsRef()).resolveObjects())
      .filter(DasColumn.class)
      .map(column -> GridUtil.findColumn(dataGrid, column.getName()));
    IntSet keyColumnsSet = new IntOpenHashSet(keyColumns.map(column -> column.asInteger()).toList());
    // The lambda returns null for a row with no selected key column, and that row adds nothing.
    List<List<Triple<ColumnRef, ModelIndex<GridColumn>, Object>>> columnsAndValuesList =
      ExtractorsUtil.collectColumnsAndValuesList((CoreGrid)dataGrid, selectedRows, keyColumnsSet,
                                                 row -> tryCollectValues(dataGrid, row, selectedColumns, key, !exported));
    // No row yielded values, so this key produces no query.
    if (columnsAndValuesList.isEmpty()) return;

    final GridModel<GridRow, GridColumn> dataModel = dataGrid.getDataModel(DataAccessType.DATA_WITH_MUTATIONS);
    // Whether the dialect supports IN decides the shape of the WHERE clause; each value is first
    // formatted with the grid's object formatter for its column, then wrapped as a predicate
    // value.
    WhereClause whereClause = ExtractorsUtil.createWhereClauseTask(false, PredicatesHelperKt.predicatesHelper(dbms).getSupportsInOperator(), columnsAndValuesList, (column, object) ->
      PredicateValuesKt.predicateValue(DataGridUtilCore.formatValue(dataModel.getColumn(column), dataGrid.getObjectFormatter(), dbms, object))
    );
    DbDataSource dataSource = DataGridUtilCore.getDatabaseSystem((CoreGrid)dataGrid);
    // Version stays null when the grid has no DbDataSource; the task builder receives it either
    // way.
    Version version = dataSource == null ? null : dataSource.getVersion();
    SelectTask task = DmlTaskKt.allColumns(table).version(version).whereClause(whereClause).build(DbImplUtilCore.createBuilderForUIExec(dbms, databaseTable));
    DmlHelper generator = DmlUtilKt.dmlGenerator(dbms);
    // A SelectTask is expected to yield a SelectGenerationResult, whose statement text becomes the
    // map key in collectQuery.
    String query = ((SelectGenerationResult)generator.generate(task)).getStatement();

    // Names and source columns are taken from the first row's list. This fits the later rows
    // because tryCollectValues picks the columns from the key and the grid, not from the row.
    // Values keep one array per row, in row order.
    collectQuery(queries, new QueryInfo(query,
                                        table, exported, ArrayUtil.toStringArray(ContainerUtil.map(columnsAndValuesList.get(0), (triple) -> triple.getFirst().getName())),
                                        ContainerUtil.map(columnsAndValuesList.get(0), (triple) -> dataModel.getColumn(triple.getSecond())).toArray(new GridColumn[0]),
                                        ContainerUtil.map(columnsAndValuesList, list -> ContainerUtil.map(list, triple -> triple.getThird()).toArray())),
                 key);
  }

  private static void collectExportedKeyQueries(@NotNull Map<String, QueryInfo> queries,
                                                @NotNull DasTable databaseTable,
                                                @NotNull Dbms dbms,
                                                @NotNull DataGrid dataGrid,
                                                @NotNull ModelIndexSet<GridRow> selectedRows,
                                                @NotNull IntSet selectedColumns) {
    // The filter keeps only foreign keys from the exported constraints.
    JBIterable<DasForeignKey> referencingKeys =
      ModelRelationManager.getExportedKeys(dataGrid.getProject(), databaseTable).filter(DasForeignKey.class);
    for (DasForeignKey key : referencingKeys) {
      collectKeyQueries(queries, databaseTable, dbms, dataGrid, selectedRows, selectedColumns, key, true);
    }
  }

  private static void collectQuery(@NotNull Map<String, QueryInfo> queries, @NotNull QueryInfo newQueryInfo, @NotNull DasConstraint key) {
    String query = newQueryInfo.query;
    QueryInfo info = queries.get(query);
    // The reference check keeps an existing entry only if it holds this exact values list.
    // Otherwise newQueryInfo replaces it, and its keysAndColumns starts from empty.
    if (info == null || info.values != newQueryInfo.values) {
      info = newQueryInfo;
      queries.put(query, info);
    }
    // A key named fk_customer on column customer_id gives "fk_customer(customer_id)". The label
    // uses getColumnsRef, the referencing side, in both directions.
    String keyText = key.getName() + "(" + StringUtil.join(key.getColumnsRef().names(), ", ") + ")";
    // The check is a substring match, so a label contained in a longer label already recorded is
    // not added.
    if (!info.keysAndColumns.contains(keyText)) {
      if (!info.keysAndColumns.isEmpty()) info.keysAndColumns += ", ";
      info.keysAndColumns += keyText;
    }
  }

  /**
   * Returns this row's key values as triples, or null when none of the key columns found in the
   * grid is selected.
   */
  @Nullable
  private static List<Triple<ColumnRef, ModelIndex<GridColumn>, Object>> tryCollectValues(@NotNull DataGrid dataGrid,
                                                                                          @NotNull ModelIndex<GridRow> selectedRow,
                                                                                          @NotNull IntSet selectedColumns,
                                                                                          @NotNull DasForeignKey key,
                                                                                          boolean keyInCurrentGrid) {
    // keyInCurrentGrid picks which side of the key lies in this grid; the other side names the
    // columns of the target table.
    List<DasColumn> currentGridColumns = JBIterable.from((keyInCurrentGrid ? key.getColumnsRef() : key.getRefColumns()).resolveObjects())
      .filter(DasColumn.class).toList();
    List<DasColumn> otherGridColumns = JBIterable.from((keyInCurrentGrid ? key.getRefColumns() : key.getColumnsRef()).resolveObjects())
      .filter(DasColumn.class).toList();
    List<Pair<DasColumn, ModelIndex<GridColumn>>> columnsAndIndexes = new ArrayList<>();
    // Pairs the i-th grid-side column with the i-th target-side column; a pair is skipped when the
    // grid lacks that column or the target side has fewer columns.
    for (int i = 0; i < currentGridColumns.size(); i++) {
      DasColumn currentGridColumn = currentGridColumns.get(i);
      ModelIndex<GridColumn> idx = GridUtil.findColumn(dataGrid, currentGridColumn.getName());
      if (idx.isValid((CoreGrid)dataGrid) && i < otherGridColumns.size()) {
        DasColumn otherGridColumn = otherGridColumns.get(i);
        columnsAndIndexes.add(new Pair<>(otherGridColumn, idx));
      }
    }
    // A selection that touches none of the matched key columns means the user did not pick this
    // key for this row.
    boolean noIndexColumnSelected = ContainerUtil.find(columnsAndIndexes, column -> selectedColumns.contains(column.getSecond().asInteger())) == null;
    if (noIndexColumnSelected) return null;

    // Values come from the same DATA_WITH_MUTATIONS model that collectKeyQueries uses to format
    // them.
    final GridModel<GridRow, GridColumn> dataModel = dataGrid.getDataModel(DataAccessType.DATA_WITH_MUTATIONS);

    // Each triple holds the target-side column ref (its name becomes a target column name), the
    // grid column index, and the cell value at this row.
    return ContainerUtil.map(columnsAndIndexes,
                             pair -> new Triple<>(new DasColumnRef(pair.getFirst()), pair.getSecond(),
                                                  dataModel.getValueAt(selectedRow, pair.getSecond())));
  }
}
