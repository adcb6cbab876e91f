/*
 * Opens a database table file in its data editor, then prepares the editor's result panel and
 * moves the user to either selected columns or a specific row. The constructor flags the file in
 * its user data so the editor knows loading is driven from here. setFilterAndLoadData clears that
 * flag, sets the filter, sorting and page size, and triggers a reload through the loading manager.
 * navigateTo runs later on the grid. With key values it runs an existence query and then a count
 * of preceding rows to find the row index to show. With no values and no filter condition it
 * selects the named columns.
 */
package com.intellij.database.editor;

import com.google.common.collect.Iterables;
import com.intellij.database.Dbms;
import com.intellij.database.console.OffsetSavingBuilder;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.DatabaseConnectionCore;
import com.intellij.database.dataSource.connection.Either;
import com.intellij.database.dataSource.connection.statements.ClosableResultsProducer;
import com.intellij.database.dataSource.connection.statements.ParameterizedSmartStatement;
import com.intellij.database.dataSource.connection.statements.ParameterizedStatementData;
import com.intellij.database.dataSource.connection.statements.SmartStatements;
import com.intellij.database.dataSource.connection.statements.StagedException;
import com.intellij.database.dataSource.connection.statements.StandardExecutionMode;
import com.intellij.database.dataSource.connection.statements.StandardResultsProcessors;
import com.intellij.database.dataSource.connection.statements.StatementParameters;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.DataGridUtilCore;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.DatabaseGridDataHookUp;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridModel;
import com.intellij.database.datagrid.GridPagingModel;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.GridSortingModel;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.datagrid.ModelIndexSet;
import com.intellij.database.datagrid.RowSortOrder;
import com.intellij.database.datagrid.mutating.ColumnQueryData;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTableKey;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicTableOrView;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbTableImpl;
import com.intellij.database.remote.jdbc.RemoteResultSet;
import com.intellij.database.run.ui.DataAccessType;
import com.intellij.database.script.generator.dml.DmlTaskKt;
import com.intellij.database.script.generator.dml.DmlUtilKt;
import com.intellij.database.script.generator.dml.SelectGenerationResult;
import com.intellij.database.script.generator.dml.SelectTask;
import com.intellij.database.script.generator.dml.WrapInSelectResult;
import com.intellij.database.script.generator.dml.WrapInSelectTask;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbeTierUtilCore;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.Version;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.util.ObjectUtils;
import com.intellij.util.TriConsumer;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OpenDataFileDescriptor extends OpenFileDescriptor {
  /**
   * Per-file flag in VirtualFile user data: set to true when a descriptor is built, set to false
   * when setFilterAndLoadData starts, and read by isDataLoadedByDescriptor.
   */
  private static final Key<Boolean> DATA_WILL_BE_LOADED_BY_DESCRIPTOR = Key.create("DATA_GRID_LOADING_ORDER_KEY");
  private final String[] myColumnNames;
  private final @NlsActions.ActionDescription String myDescription;
  /**
   * When non-null, switches the descriptor into row-navigation mode; only the first array is read,
   * and its entries line up index by index with myColumnNames.
   */
  private final List<Object @Nullable []> myValues;
  /**
   * Callback that writes a WHERE condition into a dialect-specific builder, given the table's
   * columns and the DBMS; its output becomes the grid filter text.
   */
  private final TriConsumer<DdlBuilder, List<DasColumn>, Dbms> myFilterCondition;

  public OpenDataFileDescriptor(@NotNull Project project, @NotNull VirtualFile file,
                                String @Nullable [] columnNames, @NlsActions.ActionDescription @Nullable String description,
                                List<Object @Nullable []> values,
                                @Nullable TriConsumer<DdlBuilder, List<DasColumn>, Dbms> filterCondition) {
    super(project, file);
    // Set at construction, before the editor opens, so the editor can see that this descriptor
    // will do the loading.
    DATA_WILL_BE_LOADED_BY_DESCRIPTOR.set(file, true);
    myColumnNames = columnNames;
    myDescription = description;
    myValues = values;
    myFilterCondition = filterCondition;
  }

  public OpenDataFileDescriptor(@NotNull Project project, @NotNull VirtualFile file,
                                String @Nullable [] columnNames, @NlsActions.ActionDescription @Nullable String description) {
    // Without values or a filter condition, navigateTo falls into the column-selection branch.
    this(project, file, columnNames, description, null, null);
  }

  public void setFilterAndLoadData(DatabaseTableFileEditor.LoadingManager manager, EditorTableResultPanel resultPanel) {
    // Cleared first so that checks made during the reload below already see false.
    clearDataLoadedByDescriptor(getFile());

    // In navigation mode the filter is emptied and sorting follows the key columns, so the row
    // count computed later matches the grid's order.
    if (myValues != null) {
      setFilterAndSortingForNavigatingToFirstRow(resultPanel);
    }
    else {
      setFilterAndSorting(resultPanel);
    }

    GridPagingModel<GridRow, GridColumn> pageModel = resultPanel.getDataHookup().getPageModel();
    // A page size already set on the model is kept; only an unset one gets the DBMS default.
    if (!pageModel.pageSizeSet()) {
      pageModel.setPageSize(DbImplUtil.getPageSize(DataGridUtil.getDbms(resultPanel)));
    }

    // In the free tier this method configures the panel but triggers no reload.
    if (!DbeTierUtilCore.isFreeTier()) {
      manager.reload();
    }
  }

  /**
   * A filter condition, when present, replaces the filter. Otherwise a blank filter gets the
   * hookup's empty-filter text and any non-blank filter is kept.
   */
  private void setFilterAndSorting(EditorTableResultPanel resultPanel) {
    if (myFilterCondition != null) {
      setFilterText(resultPanel, myFilterCondition);
    }
    else {
      String filterText = resultPanel.getFilterText();
      if (StringUtil.isEmptyOrSpaces(filterText)) {
        String emptyText = resultPanel.getDataHookup().getFilterEmptyText();
        setFilterText(resultPanel, emptyText);
      }
    }
    GridSortingModel<GridRow, GridColumn> sortingModel = resultPanel.getDataHookup().getSortingModel();
    // With no sorting model or document, sorting is left untouched. Default ordering is applied
    // only when the sort text is blank or equals the placeholder text, so user-entered sorting
    // survives.
    Document document = sortingModel == null ? null : sortingModel.getDocument();
    if (document != null && (StringUtil.isEmptyOrSpaces(document.getText()) ||
                             resultPanel.getDataHookup().getSortingEmptyText().equals(document.getText()))) {
      DatabaseTableFileEditor.setSortingText(resultPanel, DatabaseSettings.getSettings().getDefaultTableOrdering());
    }
  }

  private void setFilterAndSortingForNavigatingToFirstRow(@NotNull EditorTableResultPanel resultPanel) {
    // Clears the filter so that no rows are hidden from the count used for navigation.
    setFilterText(resultPanel, "");
    DasObject table = DataGridUtilCore.getDatabaseTable(resultPanel);
    DasTableKey primaryKey = DasUtil.getPrimaryKey(table);
    // LinkedHashSet keeps the given order and drops repeats. For example, names ["name","id"] with
    // primary key (id) give ascending sorting on name, then id. myColumnNames must be non-null in
    // this mode.
    Collection<String> orderBy = new LinkedHashSet<>();
    Collections.addAll(orderBy, myColumnNames);
    if (primaryKey != null) {
      Iterables.addAll(orderBy, primaryKey.getColumnsRef().names());
    }
    DatabaseTableFileEditor.setSortingText(resultPanel, DatabaseTableFileEditor.generateSortingText(resultPanel, RowSortOrder.Type.ASC, JBIterable.from(orderBy)));
  }

  public static boolean isDataLoadedByDescriptor(@NotNull VirtualFile file) {
    // A missing value reads as null here, so a file never flagged counts as not loaded by a
    // descriptor.
    return Boolean.TRUE.equals(DATA_WILL_BE_LOADED_BY_DESCRIPTOR.get(file));
  }

  public static void clearDataLoadedByDescriptor(@NotNull VirtualFile file) {
    DATA_WILL_BE_LOADED_BY_DESCRIPTOR.set(file, false);
  }

  /**
   * Returns true only when the first opened editor offers a preferred focus component. Focus is
   * requested only if focusEditor is set, but the return value does not depend on it.
   */
  public boolean navigateInEditor(@NotNull Project project, boolean focusEditor) {
    List<FileEditor> editors = FileEditorManager.getInstance(project).openEditor(this, focusEditor);
    FileEditor editor = ContainerUtil.getFirstItem(editors);
    JComponent component = editor != null ? editor.getPreferredFocusedComponent() : null;
    if (component != null) {
      if (focusEditor) {
        IdeFocusManager.getInstance(getProject()).requestFocus(component, true);
      }
      return true;
    }
    return false;
  }

  public @NlsActions.ActionDescription String getDescription() {
    return myDescription;
  }

  public void navigateTo(@NotNull DataGrid resultPanel) {
    // A null or empty name array does nothing. A filter condition without values also does nothing
    // here, because the filter was already applied during loading.
    if (myColumnNames != null && myColumnNames.length != 0) {
      if (myFilterCondition != null || myValues != null) {
        if (myValues != null) navigateToFirstMatched(resultPanel);
      }
      else {
        DasObject table = DataGridUtilCore.getDatabaseTable(resultPanel);
        int[] indices = new int[myColumnNames.length];
        for (int i = 0; i < indices.length; i++) {
          // Each index is the position of the name among the table's DasColumn children; indexOf
          // yields -1 for a name it does not find.
          indices[i] = table.getDasChildren(ObjectKind.COLUMN).filter(DasColumn.class).indexOf(DasUtil.byName(myColumnNames[i]));
        }
        ModelIndexSet<GridColumn> set = ModelIndexSet.forColumns(resultPanel, indices);
        resultPanel.getSelectionModel().setColumnSelection(set, true);
      }
    }
  }

  /**
   * Returns without touching the filter when the columns cannot be resolved. Otherwise the
   * callback fills a builder made for the table's dialect, and the resulting statement text
   * becomes the filter.
   */
  private static void setFilterText(@NotNull EditorTableResultPanel resultPanel,
                                    @NotNull TriConsumer<DdlBuilder, List<DasColumn>, Dbms> whereCondition) {
    List<DasColumn> columns = getDasColumns(resultPanel);
    if (columns == null) return;

    Dbms dbms = DataGridUtil.getDbms(resultPanel);
    DatabaseDialectEx dialectEx = DbImplUtil.getDatabaseDialect(dbms);
    DasObject table = DataGridUtilCore.getDatabaseTable(resultPanel);
    DdlBuilder builder = DbImplUtil.createBuilderForUIExec(dialectEx, table);
    whereCondition.accept(builder, columns, dbms);
    setFilterText(resultPanel, builder.getStatement());
  }

  private static void setFilterText(@NotNull EditorTableResultPanel resultPanel, @NotNull String text) {
    resultPanel.setFilterText(text, -1);
    // Clears the ignore state so the text just set is applied rather than skipped.
    resultPanel.setIgnoreCurrentFilterText(false);
  }

  private void navigateToFirstMatched(@NotNull DataGrid resultPanel) {
    // Both queries are built before the request is queued. If either is null or there is no
    // database hookup, no navigation happens.
    QueryWithParameters selectQuery = buildSelectQuery(resultPanel);
    QueryWithParameters countQuery = buildCountQuery(resultPanel);
    DatabaseGridDataHookUp hookUp = DataGridUtil.getDatabaseHookUp(resultPanel);
    if (selectQuery == null || countQuery == null || hookUp == null) return;
    hookUp.getMessageBus().getDataProducer().processRequest(new DataRequest.RawRequest(hookUp) {
      @Override
      public void processRaw(Context context, DatabaseConnectionCore connection) {
        // -1 means the target row was not found; showFirstCell then receives 0.
        int rowNumber = -1;
        SmartStatements smartStatements = SmartStatements.poweredBy((DatabaseConnection)connection);
        ParameterizedSmartStatement smartStatement = smartStatements.parameterized();
        ParameterizedStatementData data = new StatementParameters()
          .placeholdersOffsets(selectQuery.offsets)
          .parameters(selectQuery.data)
          .asData(selectQuery.sql);

        // Runs the LIMIT 1 select built from the values and reports whether it returned any row. A
        // failed execution becomes false through rightOr.
        boolean rowExists = smartStatement.execute(data, StandardExecutionMode.QUERY, StandardResultsProcessors.throwableResultsTransformer(
          resultSet -> {
            //noinspection resource,SSBasedInspection
            RemoteResultSet rs = resultSet;
            return rs.next();
          }, false)
        ).rightOr(false);
        if (rowExists) {
          // The row exists, so the count of rows preceding it is added to 0. If the count query
          // fails, rowNumber stays 0.
          rowNumber = 0;
          ParameterizedStatementData countData = new StatementParameters()
            .parameters(countQuery.data)
            .placeholdersOffsets(countQuery.offsets)
            .asData(countQuery.sql);
          Either<StagedException, ClosableResultsProducer> countResults = smartStatement.execute(countData, StandardExecutionMode.QUERY);
          if (countResults.isRight()) {
            ClosableResultsProducer results = Objects.requireNonNull(countResults.getRight());
            try (results) {
              while (results.advanceSafe()) {
                // SUM results from every result are accumulated. For example, a count of 7 gives
                // rowNumber 7, and showFirstCell receives 8.
                Integer countValue = results.processCurrent(StandardResultsProcessors.SUM);
                rowNumber += countValue;
              }
            }
          }
        }
        resultPanel.getResultView().showFirstCell(rowNumber + 1);
      }
    });
  }

  private QueryWithParameters buildSelectQuery(@NotNull DataGrid resultPanel) {
    DasObject table = DataGridUtilCore.getDatabaseTable(resultPanel);
    // Returns null when the table is missing or any column name does not resolve in the grid (see
    // getColumns).
    List<GridColumn> columns = getColumns(resultPanel);
    if (table == null || columns == null) return null;
    Dbms dbms = DataGridUtil.getDbms(resultPanel);
    DatabaseDialectEx dialectEx = DbImplUtil.getDatabaseDialect(dbms);
    DdlBuilder builder = DbImplUtil.createBuilderForUIExec(dialectEx, table);

    OffsetSavingBuilder offsetSavingBuilder = new OffsetSavingBuilder(builder);
    // Pairs each grid column with the value at the same index, up to the shorter length. For
    // example, 3 values and 2 columns give two conditions.
    List<ColumnQueryData> data = IntStream.range(0, Math.min(myValues.get(0).length, columns.size()))
      .mapToObj(i -> new ColumnQueryData(columns.get(i), myValues.get(0)[i]))
      .collect(Collectors.toList());
    DbDataSource system = DataGridUtilCore.getDatabaseSystem(resultPanel);
    List<ColumnQueryData> parameters =
      createSelectAllQueryWithParameters(offsetSavingBuilder, table, dbms, DbImplUtil.getDatabaseVersion(system), data, 1);
    // The offsets recorded by OffsetSavingBuilder mark each placeholder in the statement and pair
    // with the parameter list in order.
    return new QueryWithParameters(offsetSavingBuilder.getStatement(), parameters, offsetSavingBuilder.getOffsets());
  }

  private static @NotNull List<ColumnQueryData> createSelectAllQueryWithParameters(@NotNull DdlBuilder builder,
                                                                                       @NotNull DasObject table,
                                                                                   @NotNull Dbms dbms,
                                                                                   @Nullable Version version,
                                                                                   @NotNull List<ColumnQueryData> datas,
                                                                                   int limit) {
    // Filled by whereClause with one entry per placeholder it emits, in emission order; the list
    // is returned as the statement's parameters.
    List<ColumnQueryData> newData = new ArrayList<>();
    SelectTask task = DmlTaskKt.allColumns(table)
      .version(version)
      .limit(limit)
      .whereClause(DmlUtilKt.whereClause(datas, newData, dbms, new Ref<>(), new Ref<>(), 0, table))
      .build(builder);
    DmlUtilKt.dmlGenerator(dbms).generate(task);
    return newData;
  }

  private QueryWithParameters buildCountQuery(@NotNull DataGrid resultPanel) {
    DasObject table = DataGridUtilCore.getDatabaseTable(resultPanel);
    if (table == null) return null;
    Dbms dbms = DataGridUtil.getDbms(resultPanel);
    DbDataSource system = DataGridUtilCore.getDatabaseSystem(resultPanel);
    DdlBuilder builder = DbImplUtil.createBuilderForUIExec(dbms, table);
    Version databaseVersion = DbImplUtil.getDatabaseVersion(system);
    // Generates a plain select of all columns; the WHERE part is appended to its builder below.
    SelectTask selectTask = DmlTaskKt.allColumns(table).version(databaseVersion).build(builder);
    SelectGenerationResult selectGeneration = (SelectGenerationResult)DmlUtilKt.dmlGenerator(dbms).generate(selectTask);

    // selects the rows that precede the target row in the key column order
    OffsetSavingBuilder selectBuilder = new OffsetSavingBuilder(selectGeneration.getBuilder());
    // For the i-th name the text is "col_i < ?", optionally "OR col_i IS NULL", then one AND item
    // for each earlier column. Each i-th group is joined to the previous one with OR.
    selectBuilder.space().keyword("WHERE").space();
    ArrayList<Pair<GridColumn, Object>> parameters = new ArrayList<>();
    GridModel<GridRow, GridColumn> dataModel = resultPanel.getDataModel(DataAccessType.DATABASE_DATA);
    for (int i = 0; i < myColumnNames.length; i++) {
      String column = myColumnNames[i];
      Object value = myValues.get(0)[i];
      GridColumn viewColumn = dataModel.getColumn(GridUtil.findColumn(resultPanel, column));
      // A name that resolves to no grid column aborts the count, and with it the navigation.
      if (viewColumn == null) return null;
      if (i > 0) {
        selectBuilder.space().keyword("OR").space();
      }
      Pair<GridColumn, Object> columnObjectPair = Pair.create(viewColumn, value);
      selectBuilder.columnRef(column).space().symbol("<").space().placeholder();
      parameters.add(columnObjectPair);
      DasColumn databaseColumn = DataGridUtilCore.getDatabaseColumn(resultPanel, viewColumn);
      // Only columns not declared NOT NULL get the IS NULL alternative.
      if (databaseColumn != null && !databaseColumn.isNotNull()) {
        selectBuilder.space().keyword("OR").space().columnRef(column).space().keywords("IS", "NULL");
      }
      for (int j = 0; j < i; j++) {
        selectBuilder.space().keyword("AND").space();
        GridColumn prevColumn = dataModel.getColumn(GridUtil.findColumn(resultPanel, myColumnNames[j]));
        Object prevValue = myValues.get(0)[j];
        Pair<GridColumn, Object> prevPair = Pair.create(prevColumn, prevValue);
        // count is the number of placeholders the item wrote, so the same pair is added that many
        // times to keep parameters aligned with placeholder offsets.
        int count =
          DbImplUtil.composeWhereItemWithParameters(selectBuilder, prevColumn, prevValue == null, null, dbms, false);
        for (int s = 0; s < count; s++) {
          parameters.add(prevPair);
        }
      }
    }
    // These offsets are relative to the inner select text, before it is wrapped.
    int[] offsets = selectBuilder.getOffsets();

    DdlBuilder countBuilderSource = DbImplUtil.createBuilderForUIExec(DbImplUtil.getDatabaseDialect(dbms), system);
    // Wraps the select in a count-all query built for the data source. The wrapper reports where
    // the inner statement starts in its own text.
    WrapInSelectTask task = DmlTaskKt.wrapInSelect(selectBuilder.getStatement(), getProject()).countAll().version(databaseVersion).build(countBuilderSource);
    WrapInSelectResult result = (WrapInSelectResult)DmlUtilKt.dmlGenerator(dbms).generate(task);
    // Each offset is shifted by that start. For example, a placeholder at 40 with the inner text
    // starting at 22 moves to 62. A missing result or offset yields null.
    return result == null || result.getOffset() == null ? null :
           new QueryWithParameters(result.getStatement(), QueryWithParameters.convert(parameters),
                                   IntStream.of(offsets).map(o -> o + result.getOffset()).toArray());
  }

  /**
   * Resolves columns only when the table is a DbTableImpl whose basic element is a
   * BasicTableOrView; otherwise returns null, and the filter callback is skipped.
   */
  private static @Nullable List<DasColumn> getDasColumns(@NotNull DataGrid resultPanel) {
    DasObject table = DataGridUtilCore.getDatabaseTable(resultPanel);
    DbTableImpl delegate = ObjectUtils.tryCast(table, DbTableImpl.class);
    if (delegate == null) return null;
    BasicTableOrView tableOrView = ObjectUtils.tryCast(DbImplUtil.getMaybeBasicElement(delegate), BasicTableOrView.class);
    if (tableOrView == null) return null;
    return JBIterable.from(tableOrView.getColumns()).filter(DasColumn.class).toList();
  }

  private @Nullable List<GridColumn> getColumns(@NotNull DataGrid resultPanel) {
    GridModel<GridRow, GridColumn> dataModel = resultPanel.getDataModel(DataAccessType.DATABASE_DATA);
    List<GridColumn> list =
      ContainerUtil.mapNotNull(myColumnNames, name -> dataModel.getColumn(GridUtil.findColumn(resultPanel, name)));
    // mapNotNull drops names with no grid column, so a size mismatch means one failed to resolve.
    // For example, 3 names with 2 found gives null.
    return (list.size() != myColumnNames.length) ? null : list;
  }

  /**
   * Holds a statement with its parameters and placeholder offsets; data entry k binds at offsets
   * entry k.
   */
  private static final class QueryWithParameters {
    public final String sql;
    public final List<ColumnQueryData> data;
    public final int[] offsets;

    private QueryWithParameters(@NotNull String sql, @NotNull List<ColumnQueryData> data, int[] offsets) {
      this.sql = sql;
      // Wrapped in an unmodifiable view, so the parameter list cannot be changed through this
      // holder.
      this.data = Collections.unmodifiableList(data);
      this.offsets = offsets;
    }

    private static @NotNull List<ColumnQueryData> convert(@NotNull List<Pair<GridColumn, Object>> pairs) {
      // Turns (grid column, value) pairs into ColumnQueryData one for one, keeping their order so
      // they stay matched to the placeholder offsets.
      return ContainerUtil.map(pairs, c -> new ColumnQueryData(c.first, c.second));
    }
  }
}
