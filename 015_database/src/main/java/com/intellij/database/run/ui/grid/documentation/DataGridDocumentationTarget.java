/*
 * Builds quick-documentation HTML for a data grid. For a selected cell it renders the selected
 * values in plain, regular-table or transposed form, with links that switch the view, reveal
 * truncated values, and load rows tied to the table by foreign or exported keys. For a grid backed
 * by a query it shows the row count and the highlighted SQL instead. computeDocumentation picks
 * the branch and getCellDocumentation wraps extractValues. loadRelatedData builds the key queries,
 * runs them on a connection through the grid's data producer, and blocks on a future that
 * doLoadRelatedData fills. Values pass through DataGridDocumentationObjectFormatter for escaping
 * and image tags, then through DataGridDocumentationCharOut, which truncates long text and emits
 * the mode links.
 */
package com.intellij.database.run.ui.grid.documentation;

import com.google.common.collect.Iterables;
import com.intellij.codeInsight.documentation.DocumentationComponent;
import com.intellij.codeInsight.navigation.UtilKt;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.DatabaseConnectionCore;
import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridPomTarget;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.DataGridUtilCore;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridPagingModel;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.datagrid.ModelIndex;
import com.intellij.database.datagrid.ModelIndexSet;
import com.intellij.database.datagrid.SelectionModel;
import com.intellij.database.extractors.DatabaseObjectFormatterConfig;
import com.intellij.database.extractors.DbObjectFormatter;
import com.intellij.database.extractors.DisplayHtmlValuesExtractor;
import com.intellij.database.extractors.ExtractionConfigKt;
import com.intellij.database.extractors.ExtractorsUtil;
import com.intellij.database.extractors.GridExtractorsUtilCore;
import com.intellij.database.extractors.HtmlValuesExtractor;
import com.intellij.database.extractors.ImageInfo;
import com.intellij.database.extractors.ObjectFormatter;
import com.intellij.database.extractors.ObjectFormatterConfig;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.ModelRelationManager;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.run.ui.DataAccessType;
import com.intellij.database.run.ui.DataGridDocumentationCommand;
import com.intellij.database.run.ui.DbDocumentationHelper;
import com.intellij.database.util.DataSourceUtil;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.Out;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.model.Pointer;
import com.intellij.openapi.editor.colors.EditorColorsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.platform.backend.documentation.DocumentationResult;
import com.intellij.platform.backend.documentation.DocumentationTarget;
import com.intellij.platform.backend.presentation.TargetPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPointersKt;
import com.intellij.util.ObjectUtils;

import java.awt.Color;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataGridDocumentationTarget implements DocumentationTarget {
  /**
   * Section name placed around the extracted grid values by extractValues.
   */
  public static final String GRID_SECTION = "grid";
  /**
   * Used both as the section name and as the link target for the load-related-data link, and
   * handed to loadData when related data is loaded automatically.
   */
  public static final String LOAD_RELATED_DATA = "load-related-data";
  /**
   * Project-level property key holding the stored view-mode code; computeDocumentation reads it
   * with REGULAR as the fallback command.
   */
  public static final String VIEW_MODE_PROPERTY = "DataGrid.QuickDoc.View";
  private final PsiElement myElement;
  private final DataGrid myGrid;

  public DataGridDocumentationTarget(@NotNull PsiElement element, @NotNull DataGrid grid) {
    myElement = element;
    myGrid = grid;
  }

  @Override
  public @NotNull Pointer<? extends DocumentationTarget> createPointer() {
    // Rebuilds the target from the restored element; requireNonNull throws if that element no
    // longer unwraps to a grid.
    Function<PsiElement, DataGridDocumentationTarget> restoration = element -> new DataGridDocumentationTarget(element, Objects.requireNonNull(DataGridPomTarget.unwrapDataGrid(element)));
    // The pointer keeps only a smart pointer to the element, and the grid is derived again from it
    // on restore.
    return Pointer.delegatingPointer(SmartPointersKt.createSmartPointer(myElement), restoration);
  }

  public @NotNull DataGrid getGrid() {
    return myGrid;
  }

  @Override
  public @NotNull TargetPresentation computePresentation() {
    return UtilKt.targetPresentation(myElement);
  }

  @Override
  public @Nullable DocumentationResult computeDocumentation() {
    // The cell case is checked first; a non-cell element produces documentation only when the grid
    // has query text.
    DataGridPomTarget.Cell cell = DataGridPomTarget.unwrapCell(myElement);
    if (cell != null) {
      PropertiesComponent props = PropertiesComponent.getInstance(myElement.getProject());
      DataGridDocumentationCommand mode =
        DataGridDocumentationCommand.getCommand(props.getValue(VIEW_MODE_PROPERTY), DataGridDocumentationCommand.REGULAR);

      String doc = getCellDocumentation(cell.dataGrid, mode);
      DocumentationResult.Documentation documentation = DocumentationResult.documentation(doc);
      // With the registry flag on, the plain cell documentation is returned at once and later
      // updated with content in which the related-data section has been loaded.
      if (Registry.is("database.automatically.load.related.data.in.cell.quick.doc")) {
        return documentation.updates(DataGridDocumentationLinkHandlerKt.asDocumentationContent(
          DataGridDocumentationLinkHandlerKt.loadData(doc, LOAD_RELATED_DATA, this)));
      }
      else {
        return documentation;
      }
    }
    else if (DataGridUtil.getQueryText(myGrid) != null) {
      String documentation = getGridDocumentation(myElement.getProject(), myGrid);
      // getGridDocumentation can still return null, and then no documentation is shown.
      return documentation == null ? null : DocumentationResult.documentation(documentation);
    }
    return null;
  }

  @NlsSafe
  public @Nullable String loadRelatedData() throws ExecutionException, InterruptedException {
    DasObject databaseTable = DataGridUtilCore.getDatabaseTable(myGrid);
    DbDataSource dataSource = DataGridUtilCore.getDatabaseSystem(myGrid);
    // Related data needs both a data source and a table object behind the grid.
    if (dataSource == null || databaseTable == null) return null;

    ModelIndexSet<GridRow> selectedRows = myGrid.getSelectionModel().getSelectedRows();
    // The selection starts as bad when no rows are selected, and any row that is no longer valid
    // in the grid also makes it bad.
    boolean badSelection = myGrid.getSelectionModel().getSelectedRowCount() <= 0;
    for (ModelIndex<GridRow> selectedRow : selectedRows.asIterable()) {
      badSelection |= !selectedRow.isValid(myGrid);
    }

    // Related rows are only queried for a DasTable that has at least one foreign or exported key.
    boolean noRelationships = !(databaseTable instanceof DasTable) || !hasNavigatableKeys(dataSource, ((DasTable)databaseTable));
    if (!badSelection && !noRelationships) {
      List<DataGridDocumentationUtil.QueryInfo> newQueries = DataGridDocumentationUtil.buildQueries(
        dataSource, myGrid, selectedRows,
        EnumSet.of(DataGridDocumentationUtil.KeyType.FOREIGN, DataGridDocumentationUtil.KeyType.EXPORTED));
      CompletableFuture<@Nls String> future = runQueries(myGrid, newQueries);
      // A null future means the current selection is not a cell or the grid has no database
      // hookup.
      if (future == null) return null;
      // Blocks the calling thread until the raw request completes the future; failures surface as
      // ExecutionException or InterruptedException.
      return future.get();
    }
    return null;
  }

  private static @Nullable CompletableFuture<@Nls String> runQueries(@NotNull DataGrid dataGrid,
                                                                     @NotNull List<DataGridDocumentationUtil.QueryInfo> newQueries) {
    PsiElement element = DataGridUtil.getPsiElementForSelection(dataGrid);
    // Queries run only when the grid's current selection resolves to a cell element.
    if (DataGridPomTarget.unwrapCell(element) == null) return null;

    DataRequest.OwnerEx ownerEx = DataGridUtil.getDatabaseHookUp(dataGrid);
    if (ownerEx == null) return null;

    CompletableFuture<@Nls String> future = new CompletableFuture<>();
    // The raw request is processed by the hookup's data producer, which supplies the connection;
    // the callback completes the future with the assembled HTML, or with null if nothing loaded.
    ownerEx.getMessageBus().getDataProducer().processRequest(new DataRequest.RawRequest(ownerEx) {
      @Override
      public void processRaw(DataRequest.Context context, DatabaseConnectionCore connection) {
        future.complete(doLoadRelatedData(newQueries, ((DatabaseConnection)connection)));
      }
    });
    return future;
  }

  public static @Nls @Nullable String doLoadRelatedData(@NotNull List<DataGridDocumentationUtil.QueryInfo> newQueries, @NotNull DatabaseConnection connection) {
    @Nls StringBuilder sb = new StringBuilder();
    boolean first = true;
    // For each query, rows are appended first and the heading is then inserted in front of them. A
    // query that adds nothing gets no heading. For example, if query A writes rows at offset 0,
    // its heading goes at 0 with no leading break. If query B writes rows starting at offset 200,
    // its heading goes at 200 prefixed with a line break.
    for (DataGridDocumentationUtil.QueryInfo info : newQueries) {
      int length = sb.length();
      // Loads at most as many rows as the query has key values, appending them straight into sb.
      DataSourceUtil.tryLoadFirstNRows(connection, info.query, sb, info.values.size());
      if (sb.length() != length) {
        // The 1 or 0 argument selects the message wording for exported versus foreign-key queries.
        @Nls String title =
          DatabaseBundle.message("documentation.referenced.1.first.referencing.1", info.exported ? 1 : 0, info.table.getName());
        sb.insert(length, (first ? "" : "<br>") + "<b>" + title + ":</b><br>" + info.keysAndColumns);
        first = false;
      }
    }
    // Null rather than an empty string signals that no query produced any rows.
    if (!sb.isEmpty()) {
      return sb.toString();
    }
    else {
      return null;
    }
  }

  public static @NlsSafe @NotNull String getCellDocumentation(@NotNull DataGrid dataGrid, DataGridDocumentationCommand mode) {
    // The header goes first, then the extracted values; the load-related-data link is added only
    // when the table has navigable keys.
    StringBuilder sb = new StringBuilder(DisplayHtmlValuesExtractor.getHeader());
    sb.append(extractValues(dataGrid, mode));
    // tryCast yields null for a non-table object, and hasNavigatableKeys then returns false, so no
    // link is added.
    DasTable databaseTable = ObjectUtils.tryCast(DataGridUtilCore.getDatabaseTable(dataGrid), DasTable.class);
    DbDataSource dataSource = DataGridUtilCore.getDatabaseSystem(dataGrid);
    if (hasNavigatableKeys(dataSource, databaseTable)) {
      sb
        .append("<br><br>")
        .append(DbDocumentationHelper.sectionStart(LOAD_RELATED_DATA))
        .append(HtmlChunk.link(DbDocumentationHelper.dbSubstituteUrl(LOAD_RELATED_DATA),
                               DatabaseBundle.message("DataGrid.documentation.load.related.data")))
        .append(DbDocumentationHelper.sectionEnd(LOAD_RELATED_DATA))
        .append("<br><br>");
    }

    return sb.toString();
  }

  static @NlsSafe @NotNull String extractValues(@NotNull DataGrid dataGrid, @NotNull DataGridDocumentationCommand mode) {
    StringBuilder sb = new StringBuilder(DbDocumentationHelper.sectionStart(GRID_SECTION));

    SelectionModel<GridRow, GridColumn> selectionModel = dataGrid.getSelectionModel();
    // One selected row plus one selected column sums to 2, which is treated as a single cell.
    boolean singleValue = selectionModel.getSelectedColumnCount() + selectionModel.getSelectedRowCount() == 2;
    // Plain mode requires a single value and a non-transposed mode. A single value in TRANSPOSED
    // mode still uses the single-value extractor, but without the plain layout.
    boolean plainMode = singleValue && mode != DataGridDocumentationCommand.TRANSPOSED;
    Out.Readable readableOut = new Out.Readable();
    // All output is collected in readableOut through the wrapper, which applies truncation and
    // newline handling.
    Out.Wrapper out = new DataGridDocumentationCharOut(readableOut, mode, plainMode);
    Dbms dbms = DataGridUtil.getDbms(dataGrid);
    if (singleValue) {
      ObjectFormatter converter = new DataGridDocumentationObjectFormatter(dataGrid.getObjectFormatter(), dbms);
      GridUtil.extractSelectedValues(
        dataGrid, GridExtractorsUtilCore.getSingleValueExtractor(converter, DataGridUtil.getConfigProvider(dataGrid)), out);
    }
    else {
      // Transposed mode shows every visible column for the selected rows; other modes show only
      // the selected columns.
      int[] columns = (mode == DataGridDocumentationCommand.TRANSPOSED ? dataGrid.getVisibleColumns() :
                       selectionModel.getSelectedColumns()).asArray();
      Color color = Objects.requireNonNull(EditorColorsUtil.getGlobalOrDefaultColor(DocumentationComponent.COLOR_KEY));
      ObjectFormatter converter = new DataGridDocumentationObjectFormatter(dataGrid.getObjectFormatter(), dbms);
      DisplayHtmlValuesExtractor extractor = new DisplayHtmlValuesExtractor(color, converter);
      // The link offers the opposite view. TRANSPOSED links back to REGULAR, while REGULAR and
      // FULL_VALUE both link to TRANSPOSED.
      DataGridDocumentationCommand command = mode == DataGridDocumentationCommand.TRANSPOSED ?
                                             DataGridDocumentationCommand.REGULAR :
                                             DataGridDocumentationCommand.TRANSPOSED;
      String text = mode == DataGridDocumentationCommand.TRANSPOSED ?
                    DatabaseBundle.message("cells.view.mode.regular") :
                    DatabaseBundle.message("cells.view.mode.transposed");
      // Written to the wrapper's delegate directly, so the link markup skips the wrapper's
      // truncation and line splitting.
      out.getDelegate().appendText(HtmlChunk.link(DbDocumentationHelper.dbSubstituteUrl(command.code()), text).toString()).appendText("<br><br>");

      // Columns come from the data model that includes pending mutations, so edited values are
      // shown.
      List<GridColumn> allColumns = dataGrid.getDataModel(DataAccessType.DATA_WITH_MUTATIONS).getAllColumnsForExtraction(columns);
      List<GridRow> selectedRows = GridUtil.getSelectedGridRows(dataGrid);
      GridExtractorsUtilCore.extract(out, ExtractionConfigKt.builder().setTransposed(mode == DataGridDocumentationCommand.TRANSPOSED).build(),
                                     allColumns,
                                     extractor,
                                     selectedRows, columns);
    }

    // The collected values are closed inside the grid section after extraction finishes.
    return sb.append(readableOut.getString()).append(
      DbDocumentationHelper.sectionEnd(GRID_SECTION)).toString();
  }

  public static boolean hasNavigatableKeys(@Nullable DbDataSource dataSource, @Nullable DasTable databaseTable) {
    // True when either the exported-key or the foreign-key list is non-empty; a null data source
    // or table gives false.
    return dataSource != null && databaseTable != null &&
           (!Iterables.isEmpty(ModelRelationManager.getExportedKeys(dataSource.getProject(), databaseTable)) ||
            !Iterables.isEmpty(ModelRelationManager.getForeignKeys(dataSource.getProject(), databaseTable)));
  }

  public static @NlsSafe @Nullable String getGridDocumentation(Project project, @NotNull DataGrid dataGrid) {
    String queryText = DataGridUtil.getQueryText(dataGrid);
    if (queryText == null) return null;
    GridPagingModel<GridRow, GridColumn> pageModel = dataGrid.getDataHookup().getPageModel();
    // An imprecise count gets a plus sign; for example, 500 with an imprecise total becomes
    // "500+".
    String curCount = pageModel.getTotalRowCount() + (pageModel.isTotalRowCountPrecise() ? "" : "+");
    return
      DbDocumentationHelper.getRowCountSection(curCount, pageModel.isTotalRowCountPrecise()) +
      "<br><br><pre><code>" + DbSqlUtilCore.sql2Html(project, DataGridUtil.getSqlDialect(dataGrid), queryText) + "</code></pre>";
  }

  /**
   * Delegates formatting to the grid's own formatter with a display config. Images become image
   * tags built from the delegate's text for the byte-stripped image, and all other text is
   * HTML-escaped.
   */
  private static class DataGridDocumentationObjectFormatter extends DbObjectFormatter {
    final ObjectFormatter myDelegate;

    DataGridDocumentationObjectFormatter(@NotNull ObjectFormatter delegate, @NotNull Dbms dbms) {
      super(dbms);
      myDelegate = delegate;
    }

    @Override
    public @Nullable String objectToString(@Nullable Object o,
                                           GridColumn column,
                                           @NotNull ObjectFormatterConfig config) {
      ObjectFormatterConfig newConfig = DatabaseObjectFormatterConfig.toDisplayConfig(config);
      if (o instanceof ImageInfo oo) {
        // The delegate formats the image with its bytes stripped, and that text is paired with the
        // original image info in the tag.
        String s = myDelegate.objectToString(oo.stripBytes(), column, newConfig);
        return DbDocumentationHelper.createImageRefTag(oo, s);
      }
      else {
        String s = myDelegate.objectToString(o, column, newConfig);
        return HtmlValuesExtractor.escapeChars(s);
      }
    }
  }

  public static class DataGridDocumentationCharOut extends Out.Wrapper {
    private final DataGridDocumentationCommand myMode;
    private final boolean myPlainMode;

    public DataGridDocumentationCharOut(@NotNull Out sink, @NotNull DataGridDocumentationCommand mode, boolean plainMode) {
      super(sink);
      myMode = mode;
      myPlainMode = plainMode;
    }

    @Override
    public @NotNull Out appendText(@NotNull CharSequence seq) {
      // Empty input writes nothing at all, not even the mode links of plain mode.
      if (seq.isEmpty()) return this;

      // values only slightly over the limit are still shown whole
      boolean truncate = myMode != DataGridDocumentationCommand.FULL_VALUE && seq.length() > 1.1 * max;
      // With max at 10240, truncation starts above 11264 characters. A value of 11000 characters
      // is shown whole. A value of 12000 characters is cut to 10240, leaving 1760 characters
      // reported as more, unless the mode is FULL_VALUE.
      CharSequence trimmedSeq = truncate ? seq.subSequence(0, max) : seq;

      // Plain mode emits a transposed-view link, a show-all link carrying the full size when
      // truncated, then the value in a pre/code block, and a link for the remaining size after the
      // code.
      if (myPlainMode) {
        getDelegate().appendText(HtmlChunk
                                   .link(DbDocumentationHelper.dbSubstituteUrl(DataGridDocumentationCommand.TRANSPOSED.code()),
                                         DatabaseBundle.message("cells.view.mode.transposed")).toString());
        if (truncate) {
          getDelegate().appendText("&nbsp;&nbsp;&nbsp;")
            .appendText(HtmlChunk.link(DbDocumentationHelper.dbSubstituteUrl(DataGridDocumentationCommand.FULL_VALUE.code()),
                                       DatabaseBundle.message("cells.show.all.N.byte", ExtractorsUtil.getPresentableSize(seq.length())))
                          .toString());
        }
        super.appendText("<br><br><pre><code>");
        appendInner(trimmedSeq);
        super.appendText("</code>");
        if (truncate) {
          getDelegate().appendText("&nbsp;")
            .appendText(HtmlChunk.link(DbDocumentationHelper.dbSubstituteUrl(DataGridDocumentationCommand.FULL_VALUE.code()),
                                       DatabaseBundle.message("cells.show.N.byte.more",
                                                              ExtractorsUtil.getPresentableSize(seq.length() - max))).toString());
        }
        super.appendText("</pre>");
      }
      else if (truncate) {
        appendInner(trimmedSeq);
        super.appendText(" " + ExtractorsUtil.getPresentableSize(seq.length() - max) + " more...");
      }
      else {
        appendInner(seq);
      }
      return this;
    }

    /**
     * Splits the text at newlines and writes each line, with " \n" written after every line that
     * ended at a newline. For example, "a\nb" gives "a", " \n", "b". A trailing newline, as in
     * "a\n", ends the loop after "a" and " \n", because cur then equals len.
     */
    void appendInner(CharSequence trimmedSeq) {
      int len = trimmedSeq.length();
      int cur = 0, next;
      while (cur < len) {
        next = StringUtil.indexOf(trimmedSeq, '\n', cur);
        next = next < 0 ? len : next;
        super.appendText(trimmedSeq.subSequence(cur, next));
        if (next != len) {
          super.appendText(" \n");
        }

        cur = next + 1;
      }
    }

    /**
     * Character limit kept when a value is truncated; the truncation check itself allows 10% more.
     */
    static final int max = 10240;
  }
}
