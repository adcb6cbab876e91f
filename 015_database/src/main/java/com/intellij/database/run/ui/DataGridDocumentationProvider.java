/*
 * Builds quick-documentation HTML for data grid cells: the selected values, shown as one plain
 * value, as a table or transposed, followed by a footer of rows reached through foreign or
 * exported keys. generateDoc reads the saved view mode and calls getCellDocumentation, which
 * writes values through a truncating writer and then calls buildAndRunQueries. That method stores
 * a State on the grid under a user-data key and runs the key queries asynchronously through the
 * grid's data producer. Each running query checks that the stored State is still the same object
 * and cancels once a newer request replaces it. Links in the output carry command codes that
 * return through fetchExternalDocumentation to switch mode, show full values or refresh a row
 * count.
 */
package com.intellij.database.run.ui;

import com.intellij.codeInsight.documentation.DocumentationComponent;
import com.intellij.codeInsight.documentation.QuickDocUtil;
import com.intellij.concurrency.AsyncFutureResult;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.DatabaseConnectionCore;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridPomTarget;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.DataGridUtilCore;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.GridColumn;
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
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.run.actions.CountRowsAction;
import com.intellij.database.run.ui.grid.documentation.DataGridDocumentationTarget;
import com.intellij.database.run.ui.grid.documentation.DataGridDocumentationUtil;
import com.intellij.database.util.DataSourceUtil;
import com.intellij.database.util.Out;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.lang.documentation.AbstractDocumentationProvider;
import com.intellij.lang.documentation.ExternalDocumentationHandler;
import com.intellij.openapi.editor.colors.EditorColorsUtil;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;

import java.awt.Color;
import java.awt.Image;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DataGridDocumentationProvider extends AbstractDocumentationProvider implements ExternalDocumentationHandler {
  /**
   * Project property holding the last chosen view mode; read in generateDoc and written in
   * fetchExternalDocumentation, but only for TRANSPOSED and REGULAR.
   */
  private static final String VIEW_MODE_PROPERTY = "DataGrid.QuickDoc.View";
  /**
   * User-data key for the grid's current State; checkCancelled compares the object stored here by
   * identity.
   */
  private static final Key<State> GRID_HINT_STATE_KEY = Key.create("GRID_HINT_STATE_KEY");

  /**
   * Returns a cached footer or null; on a cache miss it starts background queries and returns
   * null, so the caller shows initialValue first and the footer arrives later through
   * QuickDocUtil.updateQuickDoc with initialValue prepended.
   */
  public static @Nullable String buildAndRunQueries(final @NotNull DataGrid dataGrid, @Nls CharSequence initialValue) {
    final DasObject table = DataGridUtilCore.getDatabaseTable(dataGrid);
    final DbDataSource dbms = DataGridUtilCore.getDatabaseSystem(dataGrid);
    if (dbms == null || table == null) return null;

    final ModelIndexSet<GridRow> selectedRows = dataGrid.getSelectionModel().getSelectedRows();
    // An empty selection sets noRow from the count alone, since the loop below then has nothing to
    // visit; any invalid selected row also sets it.
    boolean noRow = dataGrid.getSelectionModel().getSelectedRowCount() <= 0;
    for (ModelIndex<GridRow> row : selectedRows.asIterable()) {
      noRow |= !row.isValid(dataGrid);
    }
    boolean noRelationships = !(table instanceof DasTable) ||
                              !DataGridDocumentationTarget.hasNavigatableKeys(dbms, (DasTable)table);
    if (noRow || noRelationships) {
      // Clearing the State here makes any query still running fail its next checkCancelled.
      setHint(dataGrid, null);
      return null;
    }

    State state = dataGrid.getUserData(GRID_HINT_STATE_KEY);
    final List<DataGridDocumentationUtil.QueryInfo> newQueries = DataGridDocumentationUtil.buildQueries(dbms, dataGrid, selectedRows,
                                                                              EnumSet.of(DataGridDocumentationUtil.KeyType.FOREIGN,
                                                                                         DataGridDocumentationUtil.KeyType.EXPORTED));
    // reuse the cached footer if the same rows were queried within the last 5 seconds
    if (state != null && state.queries.equals(newQueries) && selectedRows.equals(state.rows) && System.currentTimeMillis()-state.timestamp <= 5000) {
      // current stays null until getQuickDocFooter finishes, so a matching State within the window
      // whose queries are still running yields null without starting the queries again.
      return state.current;
    }
    // The new State has no footer and a fresh timestamp; storing it before running cancels any
    // earlier run at its next check.
    state = new State(newQueries, selectedRows, null);
    setHint(dataGrid, state);
    runQueries(dataGrid, state, initialValue.toString());
    return null;
  }

  /**
   * Does nothing when there are no queries, when the selection does not resolve to a cell, or when
   * the grid has no database hook-up; otherwise the raw request computes the footer on the
   * connection and refreshes the shown doc.
   */
  private static void runQueries(DataGrid dataGrid, State state, @Nls String initialValue) {
    if (state.queries.isEmpty()) return;
    final PsiElement element = DataGridUtil.getPsiElementForSelection(dataGrid);
    if (DataGridPomTarget.unwrapCell(element) == null) return;
    final Project project = element.getProject();
    DataRequest.OwnerEx ownerEx = DataGridUtil.getDatabaseHookUp(dataGrid);
    if (ownerEx == null) return;
    ownerEx.getMessageBus().getDataProducer().processRequest(new DataRequest.RawRequest(ownerEx) {
      @Override
      public void processRaw(DataRequest.Context context, DatabaseConnectionCore connection) {
        String doc = getQuickDocFooter(state, dataGrid, (DatabaseConnection)connection);
        if (doc != null) {
          QuickDocUtil.updateQuickDoc(project, element, initialValue + doc);
        }
      }
    });
  }

  /**
   * For each query, loads up to as many rows as the query has values straight into sb; if the load
   * appended anything, a bold title and the key and column description are inserted in front of
   * those rows. A non-empty result gets a leading "<br>" and is stored as a new State with the
   * same queries and rows, so its fresh timestamp starts the 5-second reuse window from
   * completion.
   */
  public static @Nullable @Nls String getQuickDocFooter(@NotNull State state, @NotNull DataGrid dataGrid, @NotNull DatabaseConnection connection) {
    @Nls StringBuilder sb = new StringBuilder();
    for (DataGridDocumentationUtil.QueryInfo info : state.queries) {
      // Checked before and after each load, so a replaced State stops the loop with
      // ProcessCanceledException rather than writing a stale footer.
      checkCancelled(state, dataGrid);
      int oldLen = sb.length();
      DataSourceUtil.tryLoadFirstNRows(connection, info.query, sb, info.values.size());
      checkCancelled(state, dataGrid);
      if (sb.length() != oldLen) {
        // The message gets 1 for an exported key and 0 for a foreign one, plus the referenced
        // table's name.
        @Nls final String title = DatabaseBundle.message("documentation.referenced.1.first.referencing.1", info.exported ? 1 : 0,
                                                         info.table.getName());
        sb.insert(oldLen, "<br><b>" + title + ":</b><br>" + info.keysAndColumns);
      }
    }
    if (sb.isEmpty()) return null;
    sb.insert(0, "<br>");
    setHint(dataGrid, new State(state.queries, state.rows, sb.toString()));
    return sb.toString();
  }

  private static void checkCancelled(State state, DataGrid dataGrid) {
    // Identity, not equals: even an equal State stored later cancels this run.
    if (dataGrid.getUserData(GRID_HINT_STATE_KEY) != state) throw new ProcessCanceledException();
  }

  public static void setHint(@NotNull DataGrid dataGrid, @Nullable State newState) {
    dataGrid.putUserData(GRID_HINT_STATE_KEY, newState);
  }

  @NlsSafe
  public static @NotNull String getCellDocumentation(@NotNull DataGrid dataGrid, final DataGridDocumentationCommand mode) {
    @NlsSafe StringBuilder sb = new StringBuilder(DisplayHtmlValuesExtractor.getHeader());
    SelectionModel<GridRow, GridColumn> model = dataGrid.getSelectionModel();
    // The counts sum to 2 when exactly one row and one column are selected.
    boolean singleSelectionMode = model.getSelectedColumnCount() + model.getSelectedRowCount() == 2;
    // Plain mode shows a single value with its own links; TRANSPOSED mode forces the table layout
    // even for one cell.
    final boolean plainMode = singleSelectionMode && mode != DataGridDocumentationCommand.TRANSPOSED;
    Out.Readable values = new Out.Readable();
    Out.Wrapper out = new Out.Wrapper(values) {
      // Values longer than 11264 characters (max times 1.1) are cut to 10240; an 11000-character
      // value is shown whole, a 12000-character one is cut and reports the remaining 1760.
      final static int max = 10240;
      @Override
      public @NotNull Out appendText(final @NotNull CharSequence seq) {
        // Skipping empty text keeps plain mode from writing links with no value after them.
        if (seq.isEmpty()) return this;
        boolean truncate = mode != DataGridDocumentationCommand.FULL_VALUE && seq.length() > max * 1.1;
        CharSequence toAppend = truncate ? seq.subSequence(0, max) : seq;
        if (plainMode) {
          // Links go straight to the delegate so they bypass appendInner's line handling.
          appendHyperLinkCommand(getDelegate(), DataGridDocumentationCommand.TRANSPOSED,
                                 DatabaseBundle.message("cells.view.mode.transposed"));
          if (truncate) {
            appendHyperLinkCommand(getDelegate().appendText("&nbsp;&nbsp;&nbsp;"), DataGridDocumentationCommand.FULL_VALUE,
                                   DatabaseBundle.message("cells.show.all.N.byte", ExtractorsUtil.getPresentableSize(seq.length())));
          }
          super.appendText("<br><br><pre><code>");
          appendInner(toAppend);
          super.appendText("</code>");
          if (truncate) {
            appendHyperLinkCommand(getDelegate().appendText("&nbsp;"), DataGridDocumentationCommand.FULL_VALUE,
                     DatabaseBundle.message("cells.show.N.byte.more", ExtractorsUtil.getPresentableSize(seq.length() - max)));
          }
          super.appendText("</pre>");
        }
        else {
          if (truncate) {
            appendInner(toAppend);
            // Outside plain mode there are no links, only a plain-text note of the cut amount.
            super.appendText(" " + ExtractorsUtil.getPresentableSize(seq.length() - max) + " more...");
          }
          else {
            appendInner(seq);
          }
        }
        return this;
      }

      // Writes each line of the text and puts " \n" between lines; "a\nb" becomes "a", " \n", "b",
      // and a trailing newline yields a final " \n" with nothing after it.
      void appendInner(CharSequence toAppend) {
        int len = toAppend.length();
        for (int cur = 0; cur < len; ) {
          int next = StringUtil.indexOf(toAppend, '\n', cur);
          if (next < 0) next = len;
          super.appendText(toAppend.subSequence(cur, next));
          if (next != len) super.appendText(" \n");
          cur = next + 1;
        }
      }
    };
    ObjectFormatter delegateFormatter = dataGrid.getObjectFormatter();
    // Formats with the display form of the given config; images are formatted with their bytes
    // stripped and wrapped in an image reference tag, other values are HTML-escaped.
    ObjectFormatter converter = new DbObjectFormatter(DataGridUtil.getDbms(dataGrid)) {
      @Override
      public @Nullable String objectToString(@Nullable Object o, GridColumn column, @NotNull ObjectFormatterConfig config) {
        ObjectFormatterConfig newConfig = DatabaseObjectFormatterConfig.toDisplayConfig(config);
        if (o instanceof ImageInfo) {
          String s = delegateFormatter.objectToString(((ImageInfo)o).stripBytes(), column, newConfig);
          return DbDocumentationHelper.createImageRefTag((ImageInfo)o, s);
        }
        else {
          String s = delegateFormatter.objectToString(o, column, newConfig);
          return HtmlValuesExtractor.escapeChars(s);
        }
      }
    };

    if (singleSelectionMode) {
      GridUtil.extractSelectedValues(dataGrid,
                                     GridExtractorsUtilCore.getSingleValueExtractor(converter, DataGridUtil.getConfigProvider(dataGrid)),
                                     out);
    }
    else {
      // Transposed view uses every visible column rather than only the selected ones.
      int[] selectedColumns = mode == DataGridDocumentationCommand.TRANSPOSED ? dataGrid.getVisibleColumns().asArray() :  model.getSelectedColumns().asArray();
      Color globalOrDefaultColor = Objects.requireNonNull(EditorColorsUtil.getGlobalOrDefaultColor(DocumentationComponent.COLOR_KEY));
      DisplayHtmlValuesExtractor extractor = new DisplayHtmlValuesExtractor(globalOrDefaultColor, converter);
      // The link always offers the opposite of the current mode.
      DataGridDocumentationCommand command = mode == DataGridDocumentationCommand.TRANSPOSED ? DataGridDocumentationCommand.REGULAR : DataGridDocumentationCommand.TRANSPOSED;
      String text = mode == DataGridDocumentationCommand.TRANSPOSED ? DatabaseBundle.message("cells.view.mode.regular") : DatabaseBundle.message("cells.view.mode.transposed");
      appendHyperLinkCommand(out.getDelegate(), command, text).appendText("<br><br>");
      DataGridUtil.getDbms(dataGrid);
      List<GridColumn> columns = dataGrid.getDataModel(DataAccessType.DATA_WITH_MUTATIONS).getAllColumnsForExtraction(selectedColumns);
      List<GridRow> rows = GridUtil.getSelectedGridRows(dataGrid);
      GridExtractorsUtilCore.extract(out, ExtractionConfigKt.builder().setTransposed(mode == DataGridDocumentationCommand.TRANSPOSED).build(),
                                     columns, extractor, rows, selectedColumns);
    }
    sb.append(values.getString());
    // The header and values collected so far become the initial value that the asynchronous footer
    // update is appended to.
    String query = buildAndRunQueries(dataGrid, sb);
    return (query == null ? sb : sb.append(query)).append("<br><br><br>").toString();
  }

  @Override
  public @Nullable Image getLocalImageForElement(@NotNull PsiElement element, @NotNull String imageSpec) {
    return DbDocumentationHelper.resolveImageRef(imageSpec);
  }

  @Override
  public @Nullable @Nls String generateDoc(PsiElement element, @Nullable PsiElement originalElement) {
    DataGridPomTarget.Cell cellTarget = DataGridPomTarget.unwrapCell(element);
    if (cellTarget != null) {
      PropertiesComponent properties = PropertiesComponent.getInstance(element.getProject());
      // REGULAR is passed as the fallback for a missing or unrecognized stored mode.
      DataGridDocumentationCommand command = DataGridDocumentationCommand.getCommand(properties.getValue(VIEW_MODE_PROPERTY),
                                                                                     DataGridDocumentationCommand.REGULAR);
      return getCellDocumentation(cellTarget.dataGrid, command);
    }
    else {
      DataGrid dataGrid = DataGridPomTarget.unwrapDataGrid(element);
      // Only grids with query text get grid-level documentation; otherwise null is returned.
      if (DataGridUtil.getQueryText(dataGrid) != null) {
        return DataGridDocumentationTarget.getGridDocumentation(element.getProject(), dataGrid);
      }
    }
    return null;
  }

  @Override
  public boolean canFetchDocumentationLink(String link) {
    // Accepts only links that carry a database substitute section.
    return link != null && DbDocumentationHelper.extractDbSubstituteSection(link) != null;
  }

  @Override
  public @Nullable String extractRefFromLink(@NotNull String link) {
    // Count links map to the marker ref; every other link maps to null.
    return link.endsWith(DataGridDocumentationCommand.COUNT.code()) ? "$keepScrollingPosition$" : null;
  }

  @Override
  public @NotNull @Nls String fetchExternalDocumentation(@NotNull String link, @Nullable PsiElement element) {
    if (element == null) return "";
    String section = DbDocumentationHelper.extractDbSubstituteSection(link);
    if (section == null) return "";
    // Anything after '?' is dropped, so only the part before it names the command.
    int param = section.indexOf('?');
    String dataGridSection = section.substring(0, param == -1 ? section.length() : param);
    DataGridDocumentationCommand command = DataGridDocumentationCommand.getCommand(dataGridSection, null);
    Project project = element.getProject();
    if (command == DataGridDocumentationCommand.COUNT) {
      // Counts rows synchronously and then patches the text already on screen instead of
      // rebuilding the documentation.
      Long count = getUpdatedRowCount(element);
      if (count != null && project.isOpen()) {
        DocumentationComponent component = QuickDocUtil.getActiveDocComponent(project);
        String text = component == null ? null : component.getText();
        int refIndex = text == null ? -1 : text.indexOf(link);
        // An empty result comes back when there is no count, the project is closed, no
        // documentation component is active, or the link is no longer in its text.
        if (refIndex < 0) return "";
        // The replaced span runs from one character after the "</b>" preceding the link to the end
        // of the link's "</a>", and is filled with the count and a fresh count link.
        int startLine = text.lastIndexOf("</b>", refIndex) + "</b>".length() + 1;
        int endLine = text.indexOf("</a>", refIndex + link.length()) + "</a>".length();
        return startLine < 0 || endLine < 0 ? "" : text
          .substring(0, startLine) + count + DbDocumentationHelper.getCountCommand(true) + text.substring(endLine);
      }
      return "";
    }
    if (command == DataGridDocumentationCommand.TRANSPOSED || command == DataGridDocumentationCommand.REGULAR) {
      // Only the two view modes are saved; FULL_VALUE affects this rendering alone.
      PropertiesComponent.getInstance(project).setValue(VIEW_MODE_PROPERTY, command.name());
    }

    // Every other command re-renders the cells with that command as the mode.
    return getCellDocumentation(Objects.requireNonNull(DataGridPomTarget.unwrapDataGrid(element)), command);
  }

  @Override
  public boolean canHandleExternal(@Nullable PsiElement element, @Nullable PsiElement originalElement) {
    // Always false, so this handler never takes over documentation for an element.
    return false;
  }

  /**
   * Blocks on the count result; any exception from the future yields null, which
   * fetchExternalDocumentation treats as no update.
   */
  private static @Nullable Long getUpdatedRowCount(@Nullable PsiElement target) {
    DataGrid dataGrid = DataGridPomTarget.unwrapDataGrid(target);
    if (dataGrid == null) return null;

    AsyncFutureResult<Long> futureResult = CountRowsAction.countRows(dataGrid);
    try {
      return futureResult.get();
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
   * Returns the Out from appendText so callers can chain further text after the link.
   */
  private static @NotNull Out appendHyperLinkCommand(@NotNull Out sb, @NotNull DataGridDocumentationCommand command, @NotNull String text) {
    return sb.appendText("<a href=\"" + DbDocumentationHelper.dbSubstituteUrl(command.code()) + "\">" + text + "</a>");
  }

  /**
   * Snapshot of one footer request: the queries, the rows they were built for, the footer text
   * once loaded (null before) and its creation time, read by buildAndRunQueries for the 5-second
   * reuse check.
   */
  public static class State {
    final List<DataGridDocumentationUtil.QueryInfo> queries;
    final ModelIndexSet<GridRow> rows;
    final String current;
    final long timestamp = System.currentTimeMillis();

    public State(List<DataGridDocumentationUtil.QueryInfo> queries, ModelIndexSet<GridRow> rows, String current) {
      this.queries = queries;
      this.rows = rows;
      this.current = current;
    }
  }
}
