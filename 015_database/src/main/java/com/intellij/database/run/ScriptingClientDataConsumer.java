/*
 * Shows the result sets that arrive on a session client's message bus as grid tabs in a runner
 * layout UI. Each static install method builds the consumer with a place chooser, a hook-up
 * factory and a file supplier. It then registers the consumer on the bus wrapped for the EDT, and
 * the constructor registers an auditor that tracks request start, fetch, error and finish. The
 * auditor numbers requests into major and minor counters that name the tabs, and it opens a
 * placeholder tab when a request has not begun fetching after one second. setColumns picks or
 * creates the tab for a result set and stores it in myCurrentContent. Later row, reference and end
 * calls go to that tab's data-bus loader until afterLastRowAdded clears it.
 */
package com.intellij.database.run;

import com.intellij.concurrency.ConcurrentCollectionFactory;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.JdbcEngine;
import com.intellij.database.console.client.ScriptingSessionClient;
import com.intellij.database.console.client.VisibleDatabaseSessionClient;
import com.intellij.database.console.client.VisibleSessionClient;
import com.intellij.database.console.session.DatabaseInEditorResults;
import com.intellij.database.console.session.DatabaseLogView;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.console.session.DatabaseSessionViewService;
import com.intellij.database.dataSource.connection.statements.ResultsProducer;
import com.intellij.database.datagrid.ConsoleGridDataHookUp;
import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.DataAuditor;
import com.intellij.database.datagrid.DataBusGridDataHookUp;
import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DatabaseGridDataHookUp;
import com.intellij.database.datagrid.DataGridAppearance;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.DbGridDataHookUpUtil;
import com.intellij.database.datagrid.DelegatingDataConsumer;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataHookUp;
import com.intellij.database.datagrid.GridDataRequest;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.editor.DatabaseEditorHelper;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DataType;
import com.intellij.database.run.actions.NotebookGridPatcher;
import com.intellij.database.run.actions.NotebookGridPatcherKt;
import com.intellij.database.run.session.LogView;
import com.intellij.database.run.session.VisibleSession;
import com.intellij.database.run.ui.FloatingPagingManager;
import com.intellij.database.run.ui.TableResultPanel;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.GridTablesModel;
import com.intellij.database.util.QNameUtil;
import com.intellij.database.util.SqlDialects;
import com.intellij.database.view.DatabaseColorManager;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.execution.ui.layout.PlaceInGrid;
import com.intellij.lang.Language;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorEmbeddedComponentManager;
import com.intellij.openapi.editor.impl.EditorHeaderComponent;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentWithActions;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.util.Alarm;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SlowOperations;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.text.UniqueNameGenerator;
import com.intellij.util.ui.JBDimension;

import icons.DatabaseIcons;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

@SuppressWarnings({"unchecked", "rawtypes"})
public class ScriptingClientDataConsumer implements DataConsumer {
  // Prefix of the content ids that addContent builds for new tabs.
  private static final String ID_RESULT = "ResultTab";
  // Base of every generated title from getNextTitle; reuseOrCreateContent also resets a reused
  // tab's originalTitle to it.
  private static final @NlsSafe String DEFAULT_TITLE = "Result";
  // Attaches a GridInfo to each Content created here, so getDataGrid returns null for any tab this
  // class did not create and findContentToReuse skips such tabs.
  private static final Key<GridInfo> GRID_INFO_KEY = Key.create("GRID_INFO_KEY");
  // Result data type of the query last shown in a grid; reuseOrCreateContent compares it with the
  // new query's type to decide whether the grid must adapt.
  private static final Key<DataType> QUERY_DATA_TYPE = Key.create("QUERY_DATA_TYPE");
  // Runs on the Swing thread and is disposed with the client; it delays the placeholder tab of a
  // slow request.
  @NotNull private final Alarm myAlarm;
  @NotNull private final PlaceInGrid myPlace;
  @NotNull private final Supplier<VirtualFile> myFileSupplier;
  @NotNull private final ResultsPlaceChooser myChooser;
  @NotNull private final Function<Disposable, GridDataHookUp<GridRow, GridColumn>> myHookUpFactory;
  @NotNull private final Project myProject;
  @NotNull private final VisibleSessionClient<?> myClient;
  // Written by onRequestStartedSync from the auditor's requestStarted, which may run off the EDT
  // because it defers its UI work through invokeLaterIfNeeded, and read on the EDT when titles and
  // ids are built.
  private volatile int myMajorRequestCount;
  private volatile int myMinorRequestCount;
  // Tab that receives the result set now being loaded; setColumns sets it and afterLastRowAdded
  // clears it, so rows arriving outside that window are dropped.
  @Nullable private UiContent myCurrentContent;
  // setColumns sets this to true and addRows clears it, so only the first row batch after new
  // columns makes the notebook patcher recompute height and borders.
  private boolean preferredSizeInvalidated = true;
  // Tabs prepared for each request, with weakly held keys. Result set 1 reuses the first value,
  // and onRequestFinishedEDT removes the whole entry to clear progress messages.
  private final MultiMap<GridDataRequest, UiContent> myPreparedContentMap = MultiMap.createWeakKey();

  // toolwindow place interaction
  public interface ResultsPlace {
    @NotNull
    RunnerLayoutUi getOrCreateUi();

    @NotNull
    Promise<Void> showIfNeeded(@NotNull DataRequest.Owner requestOwner);

    void readyToShow(@NotNull Content content);
    boolean showImmediate();
    void requestFinished();
    void moveFocusToEditor(AnActionEvent e);
    void configure(@NotNull DataGrid grid, @NotNull DataGridAppearance appearance);
    boolean isUseConsoleFonts();
    JComponent addHeader(@NotNull DataGrid resultPanel);
  }

  // Picks a ResultsPlace for each result set subquery and is told when each request starts and
  // finishes.
  public interface ResultsPlaceChooser {
    void requestStarted(@NotNull GridDataRequest.Context context);
    void requestFinished(@NotNull GridDataRequest.Context context);

    @NotNull
    ResultsPlace getResultsPlace(@Nullable ConsoleDataRequest.ResultSetSubQuery resultSet);

    @NotNull
    Collection<RunnerLayoutUi> getAllUis();

    @NotNull
    Collection<? extends DatabaseInEditorResults.Result> getEmbeddedResults(@NotNull Editor editor);
  }

  // Place that puts every result into one log view's UI and allows a placeholder tab at once.
  public static class LogViewResultsPlace implements ResultsPlace {
    @NotNull private final LogView<?> myView;

    public LogViewResultsPlace(@NotNull LogView<?> view) {
      myView = view;
    }

    @Override
    public @NotNull RunnerLayoutUi getOrCreateUi() {
      return myView.getUi();
    }

    @Override
    @NotNull
    public Promise<Void> showIfNeeded(@NotNull DataRequest.Owner requestOwner) {
      // A rejected promise means updateContent never selects the tab, because selection happens
      // only in the success handler.
      if (myView instanceof DatabaseLogView && !((DatabaseLogView)myView).shouldActivateForResult(requestOwner)) {
        return Promises.rejectedPromise();
      }
      return myView.show(true, false, LogView.OutputType.RESULT_SET);
    }

    @Override
    public void readyToShow(@NotNull Content content) {
    }

    @Override
    public boolean showImmediate() {
      // Returning true lets onRequestTakesTimeEDT open a placeholder tab for a slow query.
      return true;
    }

    @Override
    public void requestFinished() {
    }

    @Override
    public void moveFocusToEditor(AnActionEvent e) {
      Project project = e.getProject();
      if (project != null) {
        ToolWindowManager.getInstance(project).activateEditorComponent();
      }
    }

    @Override
    public void configure(@NotNull DataGrid grid, @NotNull DataGridAppearance appearance) {
      // Result grids here fill the whole tab and are marked as able to use floating paging.
      GridUtil.configureFullSizeTable(grid, appearance);
      grid.putUserData(FloatingPagingManager.AVAILABLE_FOR_GRID_TYPE, true);
    }

    @Override
    public boolean isUseConsoleFonts() {
      return true;
    }

    @Override
    public JComponent addHeader(@NotNull DataGrid grid) {
      return GridUtil.addGridHeaderComponent(grid, false, "Console.TableResult.Group", "Console.TableResult.Group.Secondary");
    }
  }

  // Registers the auditor on construction, so requests are tracked before install adds the
  // consumer. The Alarm's parent is the client cast to Disposable, so the client must implement
  // Disposable or construction throws.
  private ScriptingClientDataConsumer(@NotNull Project project,
                                      @NotNull VisibleSessionClient<?> client,
                                      @NotNull PlaceInGrid place,
                                      @NotNull Supplier<VirtualFile> fileSupplier,
                                      @NotNull Function<Disposable, GridDataHookUp<GridRow, GridColumn>> hookUpFactory,
                                      @NotNull ResultsPlaceChooser chooser) {
    myProject = project;
    myClient = client;
    myAlarm = new Alarm(Alarm.ThreadToUse.SWING_THREAD, (Disposable)client);
    myPlace = place;
    myChooser = chooser;
    myFileSupplier = fileSupplier;
    myHookUpFactory = hookUpFactory;
    client.getMessageBus().addAuditor(new MyAuditor());
  }

  @NotNull
  public Collection<? extends DatabaseInEditorResults.Result> getEmbeddedResults(@NotNull Editor editor) {
    return myChooser.getEmbeddedResults(editor);
  }

  @NotNull
  public Collection<RunnerLayoutUi> getUis() {
    return myChooser.getAllUis();
  }

  @NotNull
  public static ScriptingClientDataConsumer install(@NotNull Project project, @NotNull ScriptingSessionClient client, @NotNull LogView<?> view) {
    PlaceInGrid place = client.getResultsPlaceInView();
    Supplier<VirtualFile> vfSupplier = client::getVirtualFile;
    Function<Disposable, GridDataHookUp<GridRow, GridColumn>> hookUpFactory = parent -> client.createGridDataHookUp(parent);
    ToolWindowAlways chooser = new ToolWindowAlways(view);
    ScriptingClientDataConsumer consumer = new ScriptingClientDataConsumer(project, client, place, vfSupplier, hookUpFactory, chooser);
    client.getMessageBus().addConsumer(DataGridUtil.createEDTSafeWrapper(consumer, client));
    return consumer;
  }

  @NotNull
  public static ScriptingClientDataConsumer install(@NotNull Project project,
                                                    @NotNull JdbcConsole client,
                                                    @NotNull ResultsPlaceChooser chooser) {
    Function<Disposable, GridDataHookUp<GridRow, GridColumn>> hookUpFactory = parent -> client.createGridDataHookUp(parent);
    PlaceInGrid place = client.getResultsPlaceInView();
    Supplier<VirtualFile> vFileGetter = client::getVirtualFile;
    ScriptingClientDataConsumer consumer = new ScriptingClientDataConsumer(project, client, place, vFileGetter, hookUpFactory, chooser) {
      @Override
      protected boolean isClientValid() {
        return client.isValid();
      }
    };
    client.getMessageBus().addConsumer(new PreventingExtraResultsConsumer(DataGridUtil.createEDTSafeWrapper(consumer, client)));
    return consumer;
  }

  @NotNull
  public static ScriptingClientDataConsumer install(@NotNull Project project, @NotNull VisibleDatabaseSessionClient client) {
    LogView<?> view = DatabaseSessionViewService.getInstance().getView(client.getSession());
    ToolWindowAlways chooser = new ToolWindowAlways(view);
    ScriptingClientDataConsumer consumer = new ScriptingClientDataConsumer(
      project, client, PlaceInGrid.center, () -> null,
      parent -> {
        DatabaseSession session = client.getSession();
        return DbGridDataHookUpUtil.createReadOnlyDatabaseHookUp(project, parent, "", client.getDepartment(), session);
      },
      chooser
    ) {
      @Override
      protected boolean isClientValid() {
        return client.isValid();
      }
    };
    client.getMessageBus().addConsumer(new PreventingExtraResultsConsumer(DataGridUtil.createEDTSafeWrapper(consumer, client)));
    return consumer;
  }

  // Wraps the EDT-safe consumer and makes accepts return false for any request whose owner is a
  // ConsoleGridDataHookUp.
  private static class PreventingExtraResultsConsumer extends DelegatingDataConsumer {
    PreventingExtraResultsConsumer(@NotNull DataConsumer dataConsumer) {
      super(dataConsumer);
    }

    public boolean accepts(DataRequest.Owner requester) {
      // refuse results requested by console grid hook-ups
      return !(requester instanceof ConsoleGridDataHookUp);
    }
  }

  // Chooser that sends every result set to the same log view place and never reports results
  // embedded in an editor.
  private static class ToolWindowAlways implements ResultsPlaceChooser {
    private final ResultsPlace myPlace;
    private final LogView<?> myView;

    ToolWindowAlways(@NotNull LogView<?> view) {
      myPlace = new LogViewResultsPlace(view);
      myView = view;
    }

    @Override
    public void requestStarted(@NotNull GridDataRequest.Context context) {
    }

    @Override
    public void requestFinished(@NotNull GridDataRequest.Context context) {
      myPlace.requestFinished();
    }

    @Override
    public @NotNull ResultsPlace getResultsPlace(@Nullable ConsoleDataRequest.ResultSetSubQuery resultSetSubQuery) {
      return myPlace;
    }

    @Override
    public @NotNull Collection<RunnerLayoutUi> getAllUis() {
      return Collections.singletonList(myView.getUi());
    }

    @Override
    public @NotNull Collection<DatabaseInEditorResults.Result> getEmbeddedResults(@NotNull Editor editor) {
      return Collections.emptyList();
    }
  }

  @Override
  public void afterLastRowAdded(@NotNull GridDataRequest.Context context, int total) {
    Content content = getValidCurrentContent();
    if (content == null) {
      return;
    }
    myCurrentContent = null;
    final DataGrid dataGrid = getNotNullDataGrid(content);
    consumerFor(dataGrid).afterLastRowAdded(context, total);
  }

  // After a reset, the next top-level request is numbered 1 again, giving the title "Result 1".
  public void resetOutputTabCounter() {
    myMajorRequestCount = 0;
    myMinorRequestCount = 0;
  }

  @Override
  public void setColumns(@NotNull GridDataRequest.Context context, int subQueryIndex, int resultSetIndex, GridColumn @NotNull [] columns, int firstRowNumber) {
    preferredSizeInvalidated = true;
    DataRequest.Context dataContext = (DataRequest.Context)context;
    // If the client or its session is no longer valid, no tab is picked or changed.
    if (!isClientValid() || !((VisibleSession)myClient.getSession()).isValid()) {
      // result has been closed
      return;
    }
    ResultsProducer.ReferenceInfo referenceInfo = dataContext.getUserData(JdbcEngine.REFERENCE_INFO_KEY);
    // fake is false here, so the tab always gets a fresh title, even when it was prepared earlier
    // as a placeholder.
    UiContent content = myCurrentContent = getPreparedContentInfoFor(dataContext, subQueryIndex, resultSetIndex, columns, referenceInfo, false).content;
    final DataGrid dataGrid = getNotNullDataGrid(content.content);
    // The result's hook-up knows the query it shows (a row of it is read again by it, e.g. for a LOB cell's whole value).
    DatabaseGridDataHookUp hookUp = DataGridUtil.getDatabaseHookUp(dataGrid);
    if (hookUp != null && !dataContext.getQuery().isEmpty()) hookUp.setQueryText(dataContext.getQuery());
    content.ui.setBouncing(content.content, true);
    // Filters set on the previous result would otherwise apply to the new columns.
    dataGrid.resetFilters();
    consumerFor(dataGrid).setColumns(context, subQueryIndex, resultSetIndex, columns, firstRowNumber);
  }

  @Override
  public void setInReference(@NotNull GridDataRequest.Context context, @NotNull Object reference) {
    final DataGrid dataGrid = myCurrentContent == null ? null : getDataGrid(myCurrentContent.content);
    if (dataGrid == null) return;
    GridUtil.IN_REFERENCE.set(myCurrentContent.content, reference);
    GridUtil.IS_REFERENCED.set(dataGrid, true);
    consumerFor(dataGrid).setInReference(context, reference);
  }

  @Override
  public void updateColumns(@NotNull GridDataRequest.Context context, GridColumn @NotNull [] columns) {
    final DataGrid dataGrid = myCurrentContent == null ? null : getDataGrid(myCurrentContent.content);
    if (dataGrid == null) return;
    consumerFor(dataGrid).updateColumns(context, columns);
  }

  public void setOutReferences(@NotNull GridDataRequest.Context context, @NotNull Set<Object> references) {
    final DataGrid dataGrid = myCurrentContent == null ? null : getDataGrid(myCurrentContent.content);
    if (dataGrid == null) return;
    GridUtil.OUT_REFERENCES.set(myCurrentContent.content, references);
    consumerFor(dataGrid).setOutReferences(context, references);
  }

  @Override
  public void addRows(@NotNull GridDataRequest.Context context, @NotNull List<? extends GridRow> rows) {
    Content content = getValidCurrentContent();
    if (content == null) {
      return;
    }
    DataGrid grid = getNotNullDataGrid(content);
    consumerFor(grid).addRows(context, rows);
    if (preferredSizeInvalidated) {
      NotebookGridPatcher patcher = grid.getUserData(NotebookGridPatcherKt.RESULTS_PATCHER);
      if (patcher != null) {
        patcher.updateHeight();
        patcher.updateBorders();
      }
    }
    preferredSizeInvalidated = false;
  }

  private @NotNull PlaceInGrid getPlaceInGrid() {
    return myPlace;
  }

  // Example: with major 3 and minor 1, result set 1 gives "Result 3". Minor 2 gives "Result 3-2",
  // and minor 1 with result set 2 gives "Result 3-1-2", because the minor part is kept whenever a
  // result set index follows.
  private @NlsSafe String getNextTitle(int resultSetIndex) {
    StringBuilder title = new StringBuilder(DEFAULT_TITLE).append(' ').append(myMajorRequestCount);
    if (myMinorRequestCount > 1 || resultSetIndex > 1) {
      title.append('-').append(myMinorRequestCount);
    }
    if (resultSetIndex > 1) {
      title.append('-').append(resultSetIndex);
    }
    return title.toString();
  }

  // Overridden by the JDBC console and session installs to follow the client's validity; when
  // false, setColumns shows nothing.
  protected boolean isClientValid() {
    return true;
  }

  // A tab counts as generated only if it carries GridInfo and its name still begins with the
  // recorded title. A tab whose name no longer starts with that title is never reused.
  static private boolean isGeneratedName(@NotNull Content content) {
    GridInfo info = GRID_INFO_KEY.get(content);
    return info != null && content.getDisplayName().startsWith(info.originalTitle);
  }

  // Runs after a request has been pending one second without fetching. It opens a placeholder tab
  // for the first result set, with columns built from the expected result type, so the user sees
  // where the result will appear.
  private void onRequestTakesTimeEDT(@NotNull DataRequest.Context context) {
    ConsoleDataRequest.ResultSetSubQuery resultSetSubQuery = getConsoleResultSetSubQuery(context, 1);
    SqlTableType type = resultSetSubQuery == null ? null : resultSetSubQuery.resultType;
    // Nothing is shown for requests without a known result type, for a closed session, or for
    // places that don't want immediate display.
    if (type == null ||
        !((VisibleSession)myClient.getSession()).isValid() ||
        !getResultsPlace(resultSetSubQuery).showImmediate()) {
      return;
    }

    // Only a newly created tab is filled; an already prepared tab is left as it is, since
    // fake=true keeps its title.
    final ContentInfo info = getPreparedContentInfoFor(context, 1, 1, null, null, true);
    if (!info.isNew) return;
    final UiContent content = info.content;
    updateContentTitle(content, context, 1, getGridTablesModel(context, 1, null));
    final DataGrid dataGrid = getNotNullDataGrid(content.content);

    final DatabaseDialectEx dialect = DataGridUtil.getDatabaseDialect(dataGrid);
    List<Column> columns = DbSqlUtil.createColumnsFromType(myProject, dialect, type, "", "", "");
    // The placeholder gets columns only; real columns later replace them through setColumns on the
    // same prepared tab.
    consumerFor(dataGrid).setColumns(context, 1, 1, ContainerUtil.toArray(columns, Column[]::new), 1);
  }

  // Only query and call requests are counted. Example: a script of three queries after major 4
  // yields the pairs (5,1), (5,2) and (5,3), because only query index 0 starts a new major number.
  private void onRequestStartedSync(@NotNull DataRequest.Context context) {
    if (!((VisibleSession)myClient.getSession()).isValid()) {
      return;
    }

    if (!(context.request instanceof DataRequest.QueryRequest || context.request instanceof DataRequest.CallRequest)) {
      return;
    }

    final int queryIndex = context.request instanceof ConsoleDataRequest ? ((ConsoleDataRequest)context.request).queryIndex : 0;
    if (queryIndex == 0) {
      myMajorRequestCount++;
      myMinorRequestCount = 1;
    }
    else {
      myMinorRequestCount++;
    }
  }

  private void onRequestFinishedEDT(@NotNull DataRequest.Context context) {
    // Clears the progress message on every valid tab prepared for this request;
    // getPreparedContentInfoFor set it to an empty string.
    final Collection<UiContent> contents = myPreparedContentMap.remove(context.request);
    if (contents == null) return;

    for (UiContent content : contents) {
      if (!content.content.isValid()) continue;

      final DataGrid dataGrid = getNotNullDataGrid(content.content);
      DataGridUtil.setProgressMessage(dataGrid, null);
    }
  }

  // Returns null when the session is closed, no result set is current, or its tab was closed, so
  // row calls are dropped.
  private @Nullable Content getValidCurrentContent() {
    return ((VisibleSession)myClient.getSession()).isValid() && myCurrentContent != null && myCurrentContent.content.isValid()
           ? myCurrentContent.content
           : null;
  }

  // isNew is true only when the tab was freshly created rather than prepared earlier or reused.
  private static class ContentInfo {
    final @NotNull UiContent content;
    final boolean isNew;

    ContentInfo(@NotNull UiContent content, boolean aNew) {
      this.content = content;
      isNew = aNew;
    }
  }

  private static final class UiContent {
    final @NotNull RunnerLayoutUi ui;
    final @NotNull Content content;

    private UiContent(@NotNull RunnerLayoutUi ui, @NotNull Content content) {
      this.ui = ui;
      this.content = content;
    }
  }

  // Only result set 1 can take a tab prepared earlier for the same request, such as the
  // placeholder; other indexes always reuse or create a tab. The chosen tab is added under the
  // request so that onRequestFinishedEDT clears its progress message.
  private @NotNull ContentInfo getPreparedContentInfoFor(@NotNull DataRequest.Context context, int subQueryIndex, int resultSetIndex, GridColumn @Nullable [] columns, @Nullable ResultsProducer.ReferenceInfo referenceInfo, final boolean fake) {
    final UiContent preparedContent = resultSetIndex == 1
                                      ? ContainerUtil.getFirstItem(myPreparedContentMap.get(context.request))
                                      : null;
    GridTablesModel model = getGridTablesModel(context, subQueryIndex, columns);
    ContentInfo contentInfo = preparedContent != null && preparedContent.content.isValid()
                              ? new ContentInfo(preparedContent, false)
                              : reuseOrCreateContent(context, subQueryIndex, resultSetIndex, model);
    final UiContent content = contentInfo.content;
    myPreparedContentMap.putValue(context.request, content);

    final DataGrid dataGrid = getNotNullDataGrid(content.content);
    DataGridUtil.setProgressMessage(dataGrid, "");

    // Non-fake calls and new tabs get a full title, description and icon. A fake call on an
    // existing tab only asks to select it.
    if (!fake || contentInfo.isNew) {
      String title = getNextTitle(resultSetIndex);
      content.content.setDisplayName(title);
      content.content.setDescription(StringUtil.escapeXmlEntities(context.getQuery()));
      // Tabs for a reference take their title from the referencing column, use the mapping icon
      // and are selected only when the reference is unwrapping.
      if (referenceInfo != null) {
        updateContent(content, context, subQueryIndex, c -> setContentTitle(c, referenceInfo.getColumnName()), DatabaseIcons.TableMapping, referenceInfo.isUnwrapping());
      }
      else {
        updateContent(content, context, subQueryIndex,
                      c -> updateContentTitle(c, context, subQueryIndex, model),
                      DatabaseIcons.Table, true);
      }
    } else {
      updateContent(content, context, subQueryIndex, null, null, true);
    }

    return contentInfo;
  }

  // Finds the place for the subquery, reuses or creates a tab, configures its header for the
  // current file, adapts the grid if the result type changed, sets the DBMS page size, and stamps
  // the tab with the current request counters.
  private @NotNull ContentInfo reuseOrCreateContent(@NotNull DataRequest.Context context, int subQueryIndex, int resultSetIndex, GridTablesModel model) {
    ConsoleDataRequest.ResultSetSubQuery resultSetSubQuery = getConsoleResultSetSubQuery(context, subQueryIndex);
    ResultsPlace place = getResultsPlace(resultSetSubQuery);
    // Requests that are not console requests always get a new tab.
    boolean newTab = !(context.request instanceof ConsoleDataRequest) || ((ConsoleDataRequest)context.request).newTab;

    String futureTitle = getFutureTitle(context, subQueryIndex, model);
    // When no better title is known, the counter-based title is used to match a reusable tab.
    if (futureTitle == null) futureTitle = getNextTitle(resultSetIndex);
    final UiContent oldContent = findContentToReuse(place, newTab, futureTitle);
    final UiContent resultContent = oldContent == null ? createNewContent(place, context.request, resultSetIndex) : oldContent;

    // Never null here: new tabs get GridInfo in createNewContent, and findContentToReuse only
    // returns tabs with a grid.
    GridInfo gridInfo = GRID_INFO_KEY.get(resultContent.content);
    DataType dataType = null;
    Component topComponent = gridInfo.grid.getPanel().getTopComponent();
    if (topComponent instanceof JPanel) {
      JPanel header = (JPanel)topComponent;
      DatabaseEditorHelper.configureEditorHeader(myProject, myFileSupplier.get(), header);
    }
    if (context.request instanceof ConsoleDataRequest) {
      ConsoleDataRequest.ResultSetSubQuery mainSubquery = ((ConsoleDataRequest)context.request).getResultSetSubquery(1);
      SqlTableType resultType = mainSubquery != null ? mainSubquery.resultType : null;
      if (resultType != null) {
        dataType = resultType.toDataType();
      }
    }
    DataType oldDataType = gridInfo.grid.getUserData(QUERY_DATA_TYPE);
    gridInfo.grid.putUserData(QUERY_DATA_TYPE, dataType);
    // When both types are null or equal, the grid keeps its state from the previous query.
    if (!Objects.equals(dataType, oldDataType)) {
      gridInfo.grid.adaptForNewQuery();
    }
    gridInfo.grid.getDataHookup().getPageModel().setPageSize(DbImplUtilCore.getPageSize(DataGridUtil.getDbms(gridInfo.grid)));

    // Stamping the current major number keeps this tab from being reused again within the same
    // top-level request.
    gridInfo.originalTitle = DEFAULT_TITLE;
    gridInfo.major = myMajorRequestCount;
    gridInfo.minor = myMinorRequestCount;
    GridUtil.IS_REFERENCED.set(gridInfo.grid, null);

    return new ContentInfo(resultContent, oldContent == null);
  }

  @Nullable
  private UiContent findContentToReuse(@NotNull ResultsPlace place, boolean newTab, @Nullable String futureTitle) {
    final RunnerLayoutUi ui = place.getOrCreateUi();
    Content[] contents = ui.getContents();
    Content resultContent = null;
    if (!newTab) {
      GridInfo curInfo = null;
      Content curContent = null;
      for (Content content : contents) {
        DataGrid dataGrid = getDataGrid(content);
        if (dataGrid == null || content.isPinned() || !isGeneratedName(content)) continue;
        GridInfo info = GRID_INFO_KEY.get(content);
        // Keeps result sets of one script from overwriting each other's tabs.
        if (info.major == myMajorRequestCount) continue;
        if (info.originalTitle.equals(futureTitle)) {
          curContent = content;
          break;
        }
        if (curInfo == null || curInfo.major > info.major || curInfo.major == info.major && curInfo.minor > info.minor) {
          curInfo = info;
          curContent = content;
        }
      }
      resultContent = curContent;
    }
    if (resultContent == null) return null;
    // A reused tab drops references recorded for its previous result.
    GridUtil.IN_REFERENCE.set(resultContent, null);
    GridUtil.OUT_REFERENCES.set(resultContent, null);
    return new UiContent(ui, resultContent);
  }

  // Builds the grid, binds Escape to move focus to the editor, adds the tab, lets the place react,
  // and attaches GridInfo. The grid is disposed together with the tab.
  private @NotNull UiContent createNewContent(@NotNull ResultsPlace place, @NotNull DataRequest request, int resultSetIndex) {
    final RunnerLayoutUi ui = place.getOrCreateUi();
    DataGrid dataGrid = createTableResultPanel(ui, place.isUseConsoleFonts(), place::configure);
    new DumbAwareAction(DatabaseBundle.messagePointer("action.ScriptingClientDataConsumer.escape.text")) {
      @Override
      public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
      }

      @Override
      public void actionPerformed(final @NotNull AnActionEvent e) {
        place.moveFocusToEditor(e);
      }

      @Override
      public void update(@NotNull final AnActionEvent e) {
        // Escape is disabled while a cell is being edited.
        e.getPresentation().setEnabledAndVisible(!dataGrid.isEditing());
      }
    }.registerCustomShortcutSet(KeyEvent.VK_ESCAPE, 0, dataGrid.getResultView().getComponent());
    final Content content = addContent(ui, dataGrid, place, request, resultSetIndex);
    place.readyToShow(content);
    setMinimumSizeForParent(content);
    // Set after addContent, so getDataGrid returns null for this tab until this line runs.
    GRID_INFO_KEY.set(content, new GridInfo(dataGrid));
    Disposer.register(content, dataGrid);
    return new UiContent(ui, content);
  }

  // When select is true, the place is asked to show itself, and only after that promise succeeds
  // is the tab selected, on the EDT and only if it is still open.
  private void updateContent(@NotNull UiContent content, @NotNull DataRequest.Context context, int subQueryIndex, @Nullable Consumer<UiContent> updateTitle, @Nullable Icon icon, boolean select) {
    if (updateTitle != null) {
      updateTitle.accept(content);
    }
    if (icon != null) content.content.setIcon(icon);
    if (select) {
      final ConsoleDataRequest.ResultSetSubQuery resultSetSubQuery = getConsoleResultSetSubQuery(context, subQueryIndex);
      Promise<Void> ready = getResultsPlace(resultSetSubQuery).showIfNeeded(context.request.owner);
      ready.onSuccess(v -> DbImplUtilCore.invokeLaterIfNeeded(() -> {
        if (content.content.isValid()) {
          ContentManager manager = content.content.getManager();
          if (manager != null) {
            manager.setSelectedContent(content.content, false, false);
          }
        }
      }));
    }
  }

  // Only console requests of a JDBC console get a tables model; every other case returns null. If
  // the console's language is not an SQL dialect, the data source's DBMS language is used after
  // loading the dialects.
  private GridTablesModel getGridTablesModel(@NotNull final DataRequest.Context context, int subQueryIndex, GridColumn @Nullable [] columns) {
    if (context.request instanceof ConsoleDataRequest && myClient instanceof JdbcConsole) {
      final JdbcConsole console = (JdbcConsole)myClient;
      ConsoleDataRequest.ResultSetSubQuery subQuery = getConsoleResultSetSubQuery(context, subQueryIndex);
      SqlTableType resultType = subQuery == null ? null : subQuery.resultType;
      String query = subQuery == null ? null : subQuery.query;

      Language language = console.getLanguage();
      if (!(language instanceof SqlLanguageDialect)) {
        SqlDialects.ensureSqlDialectsLoaded();
        language = DbSqlUtil.getLanguage(console.getDataSource().getDbms());
      }
      try (AccessToken ignored = SlowOperations.knownIssue("DBE-21860")) {
        return DbSqlUtil.getGridTablesModel(myProject, language, DbSqlUtilCore.getDbDataSource(myProject, console.getDataSource()),
                                            console.getSearchPath(), query, resultType, columns == null ? Collections.emptyList() : Arrays.asList(columns));
      }
    }
    return null;
  }

  // Order of preference: the subquery's own title, then the qualified name of a single source
  // table, then the description of a one-column result type. Example: a one-column description
  // "(count(*))" becomes "count(*)". Null means the caller falls back to a counter title.
  private @Nullable String getFutureTitle(@NotNull final DataRequest.Context context, int subQueryIndex, GridTablesModel gridTablesModel) {
    if (context.request instanceof ConsoleDataRequest && myClient instanceof JdbcConsole) {
      final JdbcConsole console = (JdbcConsole)myClient;
      if (!console.isValid()) return null;

      ConsoleDataRequest.ResultSetSubQuery subQuery = getConsoleResultSetSubQuery(context, subQueryIndex);
      final String title = subQuery == null ? null : subQuery.title;
      if (title != null) return title;

      if (gridTablesModel != null && gridTablesModel.hasSingleTable()) {
        return QNameUtil.getQualifiedName((DasObject)gridTablesModel.getFirstTable());
      }

      // a single-column description may be wrapped in parentheses; strip them
      SqlTableType resultType = subQuery == null ? null : subQuery.resultType;
      if (resultType != null && resultType.getColumnCount() == 1) {
        String name = resultType.getDescription();
        if (name.startsWith("(") && name.endsWith(")")) {
          return name.substring(1, name.length() - 1);
        }
        return name;
      }
    }
    return null;
  }

  private void updateContentTitle(@NotNull UiContent content,
                                  @NotNull final DataRequest.Context context,
                                  int subQueryIndex,
                                  @Nullable GridTablesModel gridTablesModel) {
    final DataGrid dataGrid = getNotNullDataGrid(content.content);
    // Without a tables model the title is left unchanged.
    if (gridTablesModel == null) return;

    if (context.request instanceof ConsoleDataRequest && myClient instanceof JdbcConsole) {
      final JdbcConsole console = (JdbcConsole)myClient;
      if (!console.isValid()) return;

      // Deferred to a later EDT event; it hands the model to the hook-up, reconfigures the header
      // and retitles the tab unless it is pinned. requireNonNull throws if the grid has no
      // database hook-up.
      ApplicationManager.getApplication().invokeLater(() -> {
        Objects.requireNonNull(DataGridUtil.getDatabaseHookUp((CoreGrid)dataGrid)).setGridTablesModel(gridTablesModel);
        DatabaseEditorHelper.configureEditorHeader(myProject, myFileSupplier.get(), ObjectUtils.tryCast(dataGrid.getPanel().getTopComponent(), EditorHeaderComponent.class));
        if (content.content.isPinned()) return;
        setContentTitle(content, getFutureTitle(context, subQueryIndex, gridTablesModel));
      });
    }
  }

  // Long titles are shortened to 40 characters with StringUtil.firstLast. The name is made unique
  // among the other tabs of the same UI, with a space as separator, and stored as originalTitle so
  // isGeneratedName still treats the tab as generated.
  private static void setContentTitle(@NotNull UiContent content, @NlsSafe @Nullable String title) {
    if (title == null) return;
    final String smallTitle = StringUtil.firstLast(title, 40);
    String uniqueTitle = new UniqueNameGenerator(Arrays.asList(content.ui.getContents()),
                                                 c -> StringUtil.notNullize(content.content == c ? null : c.getDisplayName())).generateUniqueName(smallTitle, "", "", " ", "");
    content.content.setDisplayName(uniqueTitle);
    GRID_INFO_KEY.get(content.content).originalTitle = content.content.getDisplayName();
  }

  // The hook-up parent is created before the grid and registered under it, so the hook-up is
  // disposed with the grid. The configure step runs DataGridUtil.configure first and then the
  // place's own configure.
  protected @NotNull DataGrid createTableResultPanel(@NotNull final RunnerLayoutUi ui, boolean useConsoleFonts,
                                                     @NotNull BiConsumer<DataGrid, DataGridAppearance> configure) {
    Disposable hookUpParent = Disposer.newDisposable();
    GridDataHookUp<GridRow, GridColumn> hookUp = myHookUpFactory.fun(hookUpParent);
    final ActionGroup popupGroup = DataGridUtil.getGridDatabasePopupActions();
    final ActionGroup columnHeaderPopupGroup = GridUtil.getGridColumnHeaderPopupActions();
    TableResultPanel grid = new TableResultPanel(myProject, hookUp, popupGroup, null, columnHeaderPopupGroup,
                                                 ActionGroup.EMPTY_GROUP, useConsoleFonts,
                                                 ((BiConsumer<DataGrid, DataGridAppearance>)DataGridUtil::configure).andThen(configure)) {
      @Override
      public @NotNull String getDisplayName() {
        // The name shown for the grid is its tab name, or an empty string once the panel is not in
        // the UI.
        JComponent component = getPanel();
        Content content = ui.getContentManager().getContent(component);
        return content == null ? "" : content.getTabName();
      }

      @Override
      protected void uiDataSnapshot(@NotNull DataSink sink) {
        // Gives actions on the grid a file editor wrapper, the tab holding it and its layout UI,
        // on top of the standard grid data.
        super.uiDataSnapshot(sink);
        DataGridUtil.uiDataSnapshot(sink, this);
        sink.set(PlatformCoreDataKeys.FILE_EDITOR, getOrCreateEditorWrapper(ui, this));
        sink.set(DatabaseDataKeys.DATA_GRID_CONTENT_KEY, findContent(ui, this));
        sink.set(DatabaseDataKeys.DATA_GRID_RUNNER_LAYOUT_UI_KEY, ui);
      }

      @Override
      public boolean isReady() {
        return super.isReady() && isHookUpValid(getDataHookup());
      }

      private boolean isHookUpValid(@NotNull GridDataHookUp<GridRow, GridColumn> hookup) {
        return !(hookUp instanceof ConsoleGridDataHookUp) || ((ConsoleGridDataHookUp)hookup).isValid();
      }
    };
    Disposer.register(grid, hookUpParent);

    DataGridUtil.setupProgressIndicatingAuditor(grid);
    return grid;
  }

  // The tab name is looked up only when the wrapper asks for it, so later renames are reflected.
  private FileEditor getOrCreateEditorWrapper(@NotNull RunnerLayoutUi ui, @NotNull DataGrid resultPanel) {
    return GridUtil.getOrCreateEditorWrapper(resultPanel, myProject, () -> {
      Content content = findContent(ui, resultPanel);
      return content == null ? null : content.getTabName();
    });
  }

  // Returns null when the session is closed or no tab in the UI holds this grid.
  private @Nullable Content findContent(@NotNull RunnerLayoutUi ui, @NotNull DataGrid resultPanel) {
    if (!((VisibleSession)myClient.getSession()).isValid()) return null;

    for (Content content : ui.getContents()) {
      if (getDataGrid(content) == resultPanel) return content;
    }
    return null;
  }

  private Content addContent(@NotNull RunnerLayoutUi ui,
                             @NotNull DataGrid dataGrid,
                             @NotNull ResultsPlace place,
                             @NotNull DataRequest request,
                             int resultSetIndex) {
    String contentId = ID_RESULT + '#' + Integer.toHexString(request.hashCode()) + '@' + myMajorRequestCount + '.' + myMinorRequestCount + '.' + resultSetIndex;
    final Content content = ui.createContent(contentId, new ComponentWithActions.Impl(dataGrid.getPanel().getComponent()), "", DatabaseIcons.Table, dataGrid.getPreferredFocusedComponent());
    content.setCloseable(true);
    // Pinned tabs are neither reused by findContentToReuse nor retitled by updateContentTitle.
    content.setPinnable(true);
    JComponent header = place.addHeader(dataGrid);
    DatabaseEditorHelper.configureEditorHeader(dataGrid.getProject(), myFileSupplier.get(), header);
    // Header colors are redone when database colors change; the subscription ends when the grid is
    // disposed.
    dataGrid.getProject().getMessageBus().connect(dataGrid).subscribe(DatabaseColorManager.COLOR_CHANGE_TOPIC,
                                                                      () ->
                                                                        DatabaseEditorHelper.configureEditorHeader(myProject, myFileSupplier.get(), header));

    ui.addContent(content, -1, getPlaceInGrid(), false);
    return content;
  }

  // Walks up the ancestors of the tab component and sets a minimum size on the first
  // full-editor-width renderer found. It stops without changes once it reaches a component that
  // has no parent.
  private static void setMinimumSizeForParent(Content content) {
    // give the enclosing full-width editor renderer a minimum size
    Component parent = content.getComponent().getParent();
    while (parent != null) {
      if (parent.getParent() == null) return;

      if (parent instanceof EditorEmbeddedComponentManager.FullEditorWidthRenderer) {
        parent.setMinimumSize(new JBDimension(200, 15));
        return;
      }
      parent = parent.getParent();
    }
  }

  private static @NotNull DataGrid getNotNullDataGrid(@NotNull Content content) {
    return getDataGrid(content);
  }

  // Returns null for tabs that carry no GridInfo, which is how tabs this class did not create are
  // told apart.
  public static @Nullable DataGrid getDataGrid(final @NotNull Content content) {
    GridInfo info = GRID_INFO_KEY.get(content);
    return info != null ? info.grid : null;
  }

  // Grid of a result tab, with the title it was last generated with and the major and minor
  // counters of the request that last used it.
  private static class GridInfo {
    final DataGrid grid;
    String originalTitle;
    int major;
    int minor;

    GridInfo(@NotNull DataGrid grid) {
      this.grid = grid;
    }
  }

  // myPendingRequests holds requests that have started but not yet fetched, failed or finished.
  // The delayed placeholder task runs only if its request is still in it.
  private class MyAuditor implements DataAuditor {
    private final Set<GridDataRequest> myPendingRequests = ConcurrentCollectionFactory.createConcurrentSet();

    @Override
    public void requestStarted(@NotNull DataRequest.Context context) {
      myChooser.requestStarted(context);
      // After the alarm is disposed only the chooser hears about the request; it is neither
      // counted nor tracked.
      if (myAlarm.isDisposed()) return;
      myPendingRequests.add(context.request);
      onRequestStartedSync(context);
      DbImplUtilCore.invokeLaterIfNeeded(() -> {
        if (myAlarm.isDisposed()) return;
        // The task fires after 1000 ms in any modality state, so the placeholder is opened even
        // while a modal dialog is shown.
        myAlarm.addRequest(() -> {
          if (myAlarm.isDisposed() || !myPendingRequests.contains(context.request)) return;
          onRequestTakesTimeEDT(context);
        }, 1000, ModalityState.any());
      });
    }

    @Override
    public void fetchStarted(@NotNull DataRequest.Context context, int index) {
      myPendingRequests.remove(context.request);
      // cancelAllRequests drops pending placeholder tasks for every request, not only this one.
      myAlarm.cancelAllRequests();
    }

    @Override
    public void error(@NotNull DataRequest.Context context, @NotNull ErrorInfo errorInfo) {
      // An error only removes the request from the pending set; the pending check then stops its
      // placeholder task.
      myPendingRequests.remove(context.request);
    }

    @Override
    public void requestFinished(@NotNull DataRequest.Context context) {
      myPendingRequests.remove(context.request);
      myAlarm.cancelAllRequests();
      // The chooser is told on the EDT even when the session is closed; prepared tabs are cleaned
      // up only while it is valid.
      DbImplUtilCore.invokeLaterIfNeeded(() -> {
        myChooser.requestFinished(context);
        if (!((VisibleSession)myClient.getSession()).isValid()) return;
        onRequestFinishedEDT(context);
      });
    }
  }

  @NotNull
  private static DataConsumer consumerFor(@NotNull DataGrid grid) {
    DataBusGridDataHookUp.DataBusLoader loader = Objects.requireNonNull(DataGridUtil.getDataBusHookUp(grid)).getLoader();
    return loader;
  }

  @Nullable
  private static ConsoleDataRequest.ResultSetSubQuery getConsoleResultSetSubQuery(@NotNull DataRequest.Context context, int subQueryIndex) {
    ConsoleDataRequest request = ObjectUtils.tryCast(context.request, ConsoleDataRequest.class);
    return request == null ? null : request.getResultSetSubquery(subQueryIndex);
  }

  @NotNull
  private ResultsPlace getResultsPlace(@Nullable ConsoleDataRequest.ResultSetSubQuery subQuery) {
    return myChooser.getResultsPlace(subQuery);
  }
}
