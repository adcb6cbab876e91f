/*
 * Static helpers that give generic data grids database behaviour and read database facts back out
 * of a grid's data hookup. configure installs settings, the cell editor helper, the grid helper,
 * renderer factories, formatters and the conversion graph, and the create methods pass it in as
 * the configurator. Most getters cast the grid's hookup to one hookup type (database, data bus,
 * session client or DAS) and fall back to null, 1 or the generic dialect when the hookup is of
 * another kind. Progress flows from an auditor on the hookup's message bus into
 * setProgressMessage, which drives the grid's loading panel on the UI thread. Result-set names
 * come from a console tab first, then a content-manager tab, then the table name.
 */
package com.intellij.database.datagrid;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.Dbms;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.client.SessionClient;
import com.intellij.database.console.client.SessionClientHolder;
import com.intellij.database.data.types.BaseConversionGraph;
import com.intellij.database.data.types.BaseDomainRegistry;
import com.intellij.database.data.types.DbConversionGraph;
import com.intellij.database.data.types.domain.Domain;
import com.intellij.database.datagrid.objects.DasGridDataHookUp;
import com.intellij.database.dbimport.ImportUtil;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.dialects.DatabaseDialects;
import com.intellij.database.editor.DatabaseEditorHelper;
import com.intellij.database.extractors.DbObjectFormatter;
import com.intellij.database.extractors.FormatterCreator;
import com.intellij.database.extractors.ObjectFormatter;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import com.intellij.database.psi.DbElement;
import com.intellij.database.run.session.Session;
import com.intellij.database.run.ui.DataAccessType;
import com.intellij.database.run.ui.grid.editors.DbGridCellEditorHelper;
import com.intellij.database.run.ui.grid.editors.FormatsCache;
import com.intellij.database.run.ui.grid.editors.GridCellEditorFactories;
import com.intellij.database.run.ui.grid.editors.GridCellEditorFactoryProvider;
import com.intellij.database.run.ui.grid.editors.GridCellEditorHelper;
import com.intellij.database.run.ui.grid.renderers.DefaultBooleanRendererFactory;
import com.intellij.database.run.ui.grid.renderers.DefaultNumericRendererFactory;
import com.intellij.database.run.ui.grid.renderers.DefaultTextRendererFactory;
import com.intellij.database.run.ui.grid.renderers.GridCellRendererFactories;
import com.intellij.database.run.ui.grid.renderers.GridCellRendererFactory;
import com.intellij.database.run.ui.grid.renderers.RawSqlExpressionRendererFactory;
import com.intellij.database.settings.DataGridAppearanceSettings;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.database.types.DasTypeSystemBase;
import com.intellij.database.util.DataBusGridUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.Version;
import com.intellij.database.view.DbNavigationUtils;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.ide.SelectInContext;
import com.intellij.ide.actions.SelectInContextImpl;
import com.intellij.lang.Language;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.pom.Navigatable;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.ui.components.JBLoadingPanel;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentManagerUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ModalityUiUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extends GridUtil so callers reach both the generic grid helpers and these database ones through
 * one class; the private constructor keeps it static-only.
 */
public final class DataGridUtil extends GridUtil {
  public static final Logger LOG = Logger.getInstance(DataGridUtil.class);

  private DataGridUtil() {
  }

  /**
   * Passes configure as the configurator to the inherited overload, so a grid built here gets the
   * database editors, renderers and formatters set up below.
   */
  public static @NotNull DataGrid createDataGrid(@NotNull Project project,
                                                 @NotNull GridDataHookUp<GridRow, GridColumn> dataHookUp,
                                                 @NotNull ActionGroup popupActions) {
    return createDataGrid(project, dataHookUp, popupActions, DataGridUtil::configure);
  }

  /**
   * Same as createDataGrid but for a preview grid; it receives the same configure step.
   */
  public static @NotNull DataGrid createPreviewDataGrid(@NotNull Project project,
                                                        @NotNull GridDataHookUp<GridRow, GridColumn> dataHookUp) {
    return createPreviewDataGrid(project, dataHookUp, DataGridUtil::configure);
  }

  /**
   * Writes every database-specific piece into the grid's user data and then adjusts the
   * appearance; it needs a grid whose panel and hookup already exist, since some pieces capture
   * the grid itself.
   */
  public static void configure(@NotNull DataGrid grid, @NotNull DataGridAppearance appearance) {
    // The settings object is read once here and stored on the grid, so the grid keeps the instance
    // current at configure time.
    grid.putUserData(DatabaseDataKeys.DATA_GRID_SETTINGS_KEY, DatabaseSettings.getSettings());

    GridCellEditorHelper.set(grid, new DbGridCellEditorHelper());
    // The supplier defers the getDbms lookup to each use instead of fixing the DBMS at configure
    // time.
    GridHelper.set(grid, new DbGridHelper(() -> getDbms(grid)));
    GridCellEditorFactoryProvider.set(grid, GridCellEditorFactories.getInstance());
    // Factories are listed from the most specific (raw SQL expressions) to the most general (plain
    // text), and GridCellRendererFactories receives them in this order.
    List<GridCellRendererFactory> factories = Arrays.asList(
      new RawSqlExpressionRendererFactory(grid),
      new DefaultBooleanRendererFactory(grid),
      new DefaultNumericRendererFactory(grid),
      new DefaultTextRendererFactory(grid)
    );
    GridCellRendererFactories.set(grid, new GridCellRendererFactories(factories));

    // The formatter provider must be set before the next line, because the conversion graph reads
    // formatters through grid::getObjectFormatter whenever it converts.
    grid.setObjectFormatterProvider(DbObjectFormatter::get);
    BaseConversionGraph.set(grid, new DbConversionGraph(new FormatsCache(), FormatterCreator.get(grid), grid::getObjectFormatter));

    // Row numbers are always turned on, and the boolean display mode is copied from the global
    // appearance settings once, not tracked afterwards.
    appearance.setResultViewShowRowNumbers(true);
    appearance.setBooleanMode(DataGridAppearanceSettings.getSettings().getBooleanMode());
  }

  /**
   * Publishes grid context for actions: the lazy entries are computed only when an action asks for
   * them, while session data is set at once and only when the hookup is a SessionClient.
   */
  public static void uiDataSnapshot(@NotNull DataSink sink, @NotNull DataGrid grid) {
    GridDataHookUp<GridRow, GridColumn> hookUp = grid.getDataHookup();
    sink.lazy(SelectInContext.DATA_KEY, () -> {
      JBIterable<DasObject> objects = DbNavigationUtils.unwrapElements(getPsiElementForSelection(grid));
      // Picks the first DbElement among the unwrapped selection; with none, the select-in context
      // is null.
      DbElement element = objects == null ? null : objects.filter(DbElement.class).first();
      return element == null ? null : SelectInContextImpl.createFileSystemItemContext(element);
    });
    if (hookUp instanceof SessionClient) {
      sink.set(Session.SESSION_KEY, ((SessionClient<?>)hookUp).getSession());
      sink.set(SessionClientHolder.CLIENT_KEY, (SessionClient<?>)hookUp);
    }
    sink.lazy(CommonDataKeys.NAVIGATABLE_ARRAY, () -> {
      JBIterable<DasObject> objects = DbNavigationUtils.unwrapElements(getPsiElementForSelection(grid));
      // Gives null when nothing unwraps; if objects exist but none is a DbElement, the result is
      // an empty array instead.
      return objects == null || objects.isEmpty() ? null :
             objects.filter(DbElement.class)
               .map(object -> DbNavigationUtils.createFromTreeNavigatable(object))
               .toArray(Navigatable.EMPTY_NAVIGATABLE_ARRAY);
    });
    // The context language follows the grid's DBMS, so SQL actions see the dialect language of the
    // connected database.
    sink.lazy(LangDataKeys.CONTEXT_LANGUAGES, () -> ContainerUtil.ar(new Language[]{DbSqlUtil.getLanguage(getDbms(grid))}));
  }

  /**
   * Resolves a display SQL type for a column in three tiers: no column gives an empty string, a
   * grid without a database hookup gives the column's own type name (null becomes an empty
   * string), and otherwise the database column's type is used.
   */
  public static @NotNull @NlsSafe String getSqlType(@NotNull CoreGrid<GridRow, GridColumn> grid, @Nullable GridColumn column) {
    if (column == null) return "";
    String typeNameSafe = StringUtil.notNullize(column.getTypeName());
    DatabaseGridDataHookUp hookUp = getDatabaseHookUp(grid);
    if (hookUp == null) return typeNameSafe;
    DasColumn dasColumn = DataGridUtilCore.getDatabaseColumn(grid, column);
    // When the database column is missing or its type is UNKNOWN, a type name is rebuilt from a
    // domain looked up by DBMS, server version and the grid column, then rendered by ImportUtil
    // for that DBMS and version.
    if (dasColumn == null || dasColumn.getDasType() == DasTypeSystemBase.UNKNOWN) {
      Version version = DbImplUtilCore.getDatabaseVersion(DataGridUtilCore.getDatabaseSystem(grid));
      Domain domain = BaseDomainRegistry.getDomain(DataGridUtilCore.getDbms(grid), version, column, false);
      String sqlTypeName = ImportUtil.getSqlTypeName(domain, column, null, DataGridUtilCore.getDbms(grid), version);
      return sqlTypeName;
    }
    else {
      // A known database type wins: its specification string is returned as is, without consulting
      // the domain registry.
      String specification = dasColumn.getDasType().getSpecification();
      return specification;
    }
  }

  /**
   * Only hookups that implement DataRequest.OwnerEx get an auditor; for any other hookup this
   * returns without doing anything. Spinner text then follows the job: connecting on submit,
   * processing on start, querying before each statement, and the spinner stops when the job
   * finishes.
   */
  public static void setupProgressIndicatingAuditor(@NotNull DataGrid grid) {
    GridDataHookUp<GridRow, GridColumn> gridDataHookup = grid.getDataHookup();
    DataRequest.OwnerEx ownerEx = gridDataHookup instanceof DataRequest.OwnerEx ? (DataRequest.OwnerEx)gridDataHookup : null;
    if (ownerEx == null) return;

    ownerEx.getMessageBus().addAuditor(new DataAuditor() {
      @Override
      public void print(@NotNull DataRequest.Context context, @Nullable String message) {
        // Messages go to the project's status bar through a synchronous publisher on its message
        // bus.
        grid.getProject().getMessageBus().syncPublisher(StatusBar.Info.INSTANCE.getTOPIC()).setInfo(message);
      }

      @Override
      public void print(@NotNull DataRequest.Context context, @Nullable String message, @Nullable String messageId) {
        // Messages with the ROWS_RETRIEVED id are dropped; every other id falls through to the
        // two-argument print.
        if ("ROWS_RETRIEVED".equals(messageId)) return;
        print(context, message);
      }

      @Override
      public void jobSubmitted(@NotNull DataRequest request, @NotNull DataProducer producer) {
        DataGridUtil.setProgressMessage(grid, DatabaseBundle.message("DataView.connecting"));
      }

      @Override
      public void requestStarted(@NotNull DataRequest.Context context) {
        DataGridUtil.setProgressMessage(grid, DatabaseBundle.message("DataView.processing"));
      }

      @Override
      public void beforeStatement(@NotNull DataRequest.Context context) {
        DataGridUtil.setProgressMessage(grid, DatabaseBundle.message("DataView.querying"));
      }

      @Override
      public void jobFinished(@NotNull DataRequest request, @NotNull DataProducer producer) {
        DataGridUtil.setProgressMessage(grid, null);
      }
    });
  }

  /**
   * Runs on the UI thread. A non-null message starts the spinner with that text and null stops it.
   */
  public static void setProgressMessage(@NotNull DataGrid grid, @Nls @Nullable String message) {
    // The panel is touched inside invokeLaterIfNeeded so that calls from the auditor's callbacks
    // reach the Swing component through DbImplUtil's UI-thread scheduling.
    DbImplUtil.invokeLaterIfNeeded(() -> {
      JBLoadingPanel loadingPanel = grid.getPanel().getComponent();
      if (message != null) {
        loadingPanel.startLoading();
      }
      else {
        loadingPanel.stopLoading();
      }
      // The text is set after starting or stopping in both branches, so a stop also passes null as
      // the loading text.
      loadingPanel.setLoadingText(message);
    });
  }

  /**
   * The cast selects the CoreGrid overload; a null grid stays null there, as the contract states.
   */
  @Contract("null->null;!null->_")
  public static DasTable getDatabaseTable(@Nullable DataGrid grid) {
    return getDatabaseTable((CoreGrid<GridRow, GridColumn>)grid);
  }

  @Contract("null->null;!null->_")
  public static DasTable getDatabaseTable(@Nullable CoreGrid<GridRow, GridColumn> grid) {
    DatabaseGridDataHookUp hookup = getDatabaseHookUp(grid);
    // Null when there is no database hookup or when its table is not a DasTable.
    return hookup != null ? ObjectUtils.tryCast(hookup.getDatabaseTable(), DasTable.class) : null;
  }

  public static @NotNull DatabaseDialectEx getDatabaseDialect(@Nullable DataGrid grid) {
    DatabaseGridDataHookUp hookup = getDatabaseHookUp(grid);
    // Falls back to the generic dialect, so callers never receive null even for a null grid.
    DatabaseDialectEx dialect = hookup != null ? hookup.getDatabaseDialect() : DatabaseDialects.getGenericDialect();
    return dialect;
  }

  @Contract(pure = true)
  public static @NotNull Dbms getDbms(@Nullable DataGrid grid) {
    // Casts to CoreGrid so DataGridUtilCore handles it; a null grid is accepted.
    return DataGridUtilCore.getDbms((CoreGrid<GridRow, GridColumn>)grid);
  }

  /** The formatter's config of each mode for the grid's values. */
  public static @NotNull java.util.function.Function<com.intellij.database.extractors.ObjectFormatterMode, com.intellij.database.extractors.ObjectFormatterConfig> getConfigProvider(@NotNull DataGrid grid) {
    return com.intellij.database.extractors.DatabaseObjectFormatterConfig::get;
  }

  /**
   * Derived purely from getDbms, so a null grid yields the SQL dialect of whatever DBMS getDbms
   * returns for null.
   */
  public static @NotNull SqlLanguageDialect getSqlDialect(@Nullable DataGrid grid) {
    return DbSqlUtilCore.getSqlDialect(getDbms(grid));
  }

  /**
   * Falls back to 1 when the grid has no data-bus hookup.
   */
  public static int getSubQueryIndex(@Nullable DataGrid grid) {
    DataBusGridDataHookUp hookup = getDataBusHookUp(grid);
    return hookup != null ? hookup.getSubQueryIndex() : 1;
  }

  /**
   * Falls back to 1 when the grid has no data-bus hookup, like getSubQueryIndex.
   */
  public static int getResultSetIndex(@Nullable DataGrid grid) {
    DataBusGridDataHookUp hookup = getDataBusHookUp(grid);
    return hookup != null ? hookup.getResultSetIndex() : 1;
  }

  @Contract("null->null;!null->_")
  public static String getQueryText(@Nullable DataGrid grid) {
    // Null when the grid has no data-bus hookup.
    DataBusGridDataHookUp hookup = getDataBusHookUp(grid);
    return hookup != null ? hookup.getQueryText() : null;
  }

  public static DataBusGridDataHookUp getDataBusHookUp(@Nullable DataGrid grid) {
    // The cast picks the CoreGrid form of the inherited getHookUp, asked for a
    // DataBusGridDataHookUp.
    return getHookUp((CoreGrid<GridRow, GridColumn>)grid, DataBusGridDataHookUp.class);
  }

  public static DatabaseGridDataHookUp getDatabaseHookUp(@Nullable CoreGrid<GridRow, GridColumn> grid) {
    return getHookUp(grid, DatabaseGridDataHookUp.class);
  }

  /** The selected cells of the grid as an element (for navigation and documentation); the grid itself when nothing is selected. */
  public static @NotNull com.intellij.psi.PsiElement getPsiElementForSelection(@NotNull DataGrid grid) {
    SelectionModel<GridRow, GridColumn> selection = grid.getSelectionModel();
    if (selection.isSelectionEmpty()) return DataGridPomTarget.wrapDataGrid(grid.getProject(), grid);
    return DataGridPomTarget.wrapCell(grid.getProject(), grid, selection.getSelectedRows(), selection.getSelectedColumns());
  }

  public static DataGridSessionClient getDataGridClient(@Nullable DataGrid grid) {
    return getHookUp(grid, DataGridSessionClient.class);
  }

  /**
   * Builds the header with the inherited overload, then lets the editor helper configure it for
   * the given file, which may be null.
   */
  public static @NotNull JComponent addGridHeaderComponent(@NotNull DataGrid dataGrid, @Nullable VirtualFile virtualFile) {
    JComponent header = addGridHeaderComponent(dataGrid);
    DatabaseEditorHelper.configureEditorHeader(dataGrid.getProject(), virtualFile, header);
    return header;
  }

  /**
   * A WHERE clause is possible when DbImplUtil finds at least one usable column among the model's
   * columns, read with mutations included, for the grid's table; the table may be null when the
   * grid has no database hookup.
   */
  public static boolean canBuildWhereClause(@NotNull CoreGrid<GridRow, GridColumn> grid) {
    GridModel<GridRow, GridColumn> model = grid.getDataModel(DataAccessType.DATA_WITH_MUTATIONS);
    List<GridColumn> columns = model.getColumns();
    DasTable table = getDatabaseTable(grid);
    return !DbImplUtil.getWhereClauseColumns(table, columns, DataGridUtilCore.getDbms(grid)).isEmpty();
  }

  public static DataConsumer createEDTSafeWrapper(@NotNull DataConsumer handler, @NotNull Disposable disposableParent) {
    return DataBusGridUtil.createEDTSafeWrapper(handler, disposableParent);
  }

  /**
   * Reads the column from the DATABASE_DATA view of the model, unlike canBuildWhereClause, which
   * uses DATA_WITH_MUTATIONS, then maps it through the database hookup; null without one.
   */
  public static @Nullable DasColumn getDatabaseColumn(@NotNull CoreGrid<GridRow, GridColumn> grid,
                                                   @NotNull ModelIndex<GridColumn> columnIdx) {
    GridColumn column = grid.getDataModel(DataAccessType.DATABASE_DATA).getColumn(columnIdx);
    DatabaseGridDataHookUp hookup = getDatabaseHookUp(grid);
    return hookup != null ? hookup.getDatabaseColumn(column) : null;
  }

  /**
   * Maps a row from the DATABASE_DATA view to its database object through a DAS hookup; null when
   * the grid has another hookup type.
   */
  public static @Nullable DasObject getDatabaseObject(@NotNull DataGrid grid, @NotNull ModelIndex<GridRow> rowIdx) {
    GridRow row = grid.getDataModel(DataAccessType.DATABASE_DATA).getRow(rowIdx);
    DasGridDataHookUp hookup = getHookUp(grid, DasGridDataHookUp.class);
    return hookup != null ? hookup.getDatabaseObject(row) : null;
  }

  /**
   * Collects grid, console and content manager from the action's data context and hands them to
   * the three-argument overload.
   */
  public static @Nullable String getResultSetName(@NotNull AnActionEvent e) {
    DataGrid grid = getDataGrid(e.getDataContext());
    JdbcConsole console = JdbcConsole.findConsole(e);
    ContentManager manager = ContentManagerUtil.getContentManagerFromContext(e.getDataContext(), false);
    return getResultSetName(grid, console, manager);
  }

  /**
   * Finds the console by scanning the project's active consoles and passes no content manager, so
   * only the console tab or the table name can supply the name.
   */
  public static @Nullable String getResultSetName(@NotNull Project project, @NotNull DataGrid grid) {
    return getResultSetName(grid, findGridRelatedConsole(project, grid), null);
  }

  /**
   * Tries three sources in order, each needing its inputs non-null: the console's tab title, then
   * the manager's tab title, then the table name. For a grid outside any console but in a tab
   * titled "orders", the name is "orders"; with no such tab it is the table name or null.
   */
  public static @Nullable String getResultSetName(@Nullable DataGrid grid, @Nullable JdbcConsole console, @Nullable ContentManager manager) {
    String name = console != null && grid != null ? getNameFromConsole(console, grid) : null;
    if (name != null) return name;
    name = grid != null && manager != null ? getNameFromContentManager(grid, manager) : null;
    if (name != null) return name;
    DasTable table = getDatabaseTable(grid);
    return table != null ? table.getName() : null;
  }

  private static @Nullable String getNameFromConsole(@NotNull JdbcConsole console, @NotNull DataGrid dataGrid) {
    RunnerLayoutUi ui = console.getUi();
    return ui == null ? null : getNameFromContentManager(dataGrid, ui.getContentManager());
  }

  private static @Nullable String getNameFromContentManager(@NotNull DataGrid grid, @NotNull ContentManager manager) {
    // The tab is matched by the grid's panel component, the same component setProgressMessage
    // animates.
    Content content = manager.getContent(grid.getPanel().getComponent());
    return content == null ? null : content.getDisplayName();
  }

  /**
   * Returns the first active console whose UI has a content for this grid's panel component, or
   * null when no console holds the grid.
   */
  public static @Nullable JdbcConsole findGridRelatedConsole(@NotNull Project project, @NotNull DataGrid grid) {
    List<JdbcConsole> consoles = JdbcConsole.getActiveConsoles(project);
    for (JdbcConsole console : consoles) {
      RunnerLayoutUi ui = console.getUi();
      Content content = ui == null ? null : ui.getContentManager().getContent(grid.getPanel().getComponent());
      if (content != null) {
        return console;
      }
    }
    return null;
  }

  /**
   * One DbObjectFormatter for the grid's DBMS serves all rows. Each values array is read by column
   * position up to sourceColumns.length, so it must have at least that many entries; extra entries
   * are ignored. Two columns and rows [[1, "a"], [2, "b"]] give two String[2] results in the same
   * order.
   */
  public static @NotNull List<String[]> formatValues(@NotNull DataGrid dataGrid,
                                            GridColumn @NotNull [] sourceColumns, @NotNull List<Object[]> valuesLists) {
    List<String[]> formattedValuesList = new LinkedList<>();
    Dbms dbms = getDbms(dataGrid);
    ObjectFormatter objectFormatter = new DbObjectFormatter(dbms);
    for (Object[] values : valuesLists) {
      ArrayList<String> formattedValues = new ArrayList<>();
      for (int i = 0; i < sourceColumns.length; i++) {
        formattedValues.add(DataGridUtilCore.formatValue(sourceColumns[i], objectFormatter, dbms, values[i]));
      }

      formattedValuesList.add(ArrayUtil.toStringArray(formattedValues));
    }
    return formattedValuesList;
  }

  public static @Nullable TypesMutator<GridRow, GridColumn, Domain> getTypesMutator(@Nullable DataGrid grid) {
    // Null for a null grid or when the hookup's mutator is not a TypesMutator.
    return ObjectUtils.tryCast(grid == null ? null : grid.getDataHookup().getMutator(), TypesMutator.class);
  }

  /**
   * Only a DatabaseGridDataHookUp has a data source to wait on; for other hookups the runnable is
   * never run.
   */
  public static void doWhenDataSourceIsLoaded(@NotNull CoreGrid<GridRow, GridColumn> grid, @NotNull Runnable runnable) {
    DatabaseGridDataHookUp hookUp = ObjectUtils.tryCast(grid.getDataHookup(), DatabaseGridDataHookUp.class);
    if (hookUp == null) return;

    hookUp.getDataSource().getLoadingPromise().onProcessed(o -> {
      // The runnable is queued on the UI thread with the default modality and is skipped once the
      // project is disposed.
      ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState(), grid.getProject().getDisposed(), runnable);
    });
  }

  public static ActionGroup getGridDatabasePopupActions() {
    // ActionManager returns null when no action is registered under this ID, and the cast passes
    // null through.
    return (ActionGroup)ActionManager.getInstance().getAction("Console.TableResult.PopupGroup.Database");
  }
}
