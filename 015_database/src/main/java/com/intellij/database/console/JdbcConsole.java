/*
 * A SQL console bound to one virtual file and one database session, which sends the file's
 * statements to that session and reacts to the results. Builder picks the file, connection point
 * and session, and ScriptingDatabaseSessionClientHolder creates the console and records it in a
 * per-project list. The constructor either attaches the console to its session or has the old
 * session exchange it into the new one. beforeExecuteQueries runs first; executeQueries then
 * stores the predicted introspection tasks on the request, and updateConsoleOnRequestFinished
 * reads them back to start auto-sync, deferring one extra refresh to the next commit when a
 * transaction is open. The current search path is held atomically; it is updated from request
 * contexts and schema switches, persisted, pushed to receivers and applied by reparsing the file.
 */
package com.intellij.database.console;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.Dbms;
import com.intellij.database.actions.AssignColorAction;
import com.intellij.database.actions.DatabaseToggleNotebookModeAction;
import com.intellij.database.actions.ProcessDbmsOutputAction;
import com.intellij.database.actions.ShowSqlParametersPanelAction;
import com.intellij.database.console.client.DatabaseSessionClient;
import com.intellij.database.console.client.DatabaseSessionClientWithFile;
import com.intellij.database.console.client.SessionClientHolder;
import com.intellij.database.console.session.DatabaseClientLogView;
import com.intellij.database.console.session.DatabaseClientLogViewBase;
import com.intellij.database.console.session.DatabaseConsoleHistoryController;
import com.intellij.database.console.session.DatabaseInEditorResults;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.console.session.DatabaseSessionManager;
import com.intellij.database.console.session.DatabaseSessionViewService;
import com.intellij.database.console.session.PlanTabController;
import com.intellij.database.console.session.SessionsUtil;
import com.intellij.database.dataSource.DataSourceFun;
import com.intellij.database.dataSource.DataSourceUiUtil;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.DatabaseConnectionPoint;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.connection.DGDepartment;
import com.intellij.database.dataSource.connection.DatabaseDepartment;
import com.intellij.database.dataSource.url.JdbcUrlParserUtil;
import com.intellij.database.datagrid.ConsoleGridDataHookUp;
import com.intellij.database.datagrid.DataAuditor;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.DbGridDataHookUpUtil;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataHookUp;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.SqlAffectAnalyzer;
import com.intellij.database.editor.DatabaseEditorHelper;
import com.intellij.database.editor.DatabaseEditorHelperCore;
import com.intellij.database.introspection.Impactees;
import com.intellij.database.introspection.IntrospectionTask;
import com.intellij.database.introspection.IntrospectionTasks;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.plan.ExplainPlanModel;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.run.AbstractQueryLanguageConsole;
import com.intellij.database.run.ConsoleDataRequest;
import com.intellij.database.run.ParametersHolder;
import com.intellij.database.run.ScriptingClientDataConsumer;
import com.intellij.database.run.audit.JdbcConsoleAuditor;
import com.intellij.database.run.session.LogView;
import com.intellij.database.run.session.StateWatcher;
import com.intellij.database.script.ScriptModel;
import com.intellij.database.script.ScriptModelUtil;
import com.intellij.database.script.ScriptModelUtilCore;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.database.settings.QueryFileAppSettings;
import com.intellij.database.util.DataSourceUtil;
import com.intellij.database.util.DataSourceUtilKt;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.database.util.IntrospectionScopeUpdater;
import com.intellij.database.util.LoaderContext;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.database.vfs.DbVFSUtils;
import com.intellij.execution.console.LanguageConsoleView;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.execution.ui.layout.PlaceInGrid;
import com.intellij.ide.actions.ToggleToolbarAction;
import com.intellij.ide.ui.customization.CustomActionsSchema;
import com.intellij.ide.ui.customization.CustomizationUtil;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.lang.Language;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.TransactionGuard;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.impl.EditorHeaderComponent;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTrackerListener;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.psi.SqlPsiFacade;
import com.intellij.ui.content.Content;
import com.intellij.util.EventDispatcher;
import com.intellij.util.FileContentUtilCore;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.xdebugger.impl.evaluate.ValueLookupManagerController;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JComponent;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public final class JdbcConsole extends AbstractQueryLanguageConsole<DatabaseConnectionPoint, DatabaseSessionClientWithFile>
  implements JdbcConsoleBase, SearchPathReceiver.Listener {
  /**
   * Keys into a ConsoleDataRequest's shared data holder. executeQueries writes the auto-sync plan
   * here and updateConsoleOnRequestFinished reads it back, so the plan travels with the request
   * from submission to completion.
   */
  private static final Key<List<IntrospectionTask>> INTROSPECTION_TASKS = Key.create("INTROSPECTION_TASKS");
  private static final Key<IntrospectionScopeUpdater> SCOPE_UPDATER = Key.create("SCOPE_UPDATER");
  /**
   * Property name shared by createToggleConsoleToolbarAction and buildHeaderComponent, so both
   * read and write the same stored toolbar visibility flag.
   */
  private static final String TOGGLE_CONSOLE_TOOLBAR_PROP = "Database.Console";
  /**
   * Null until the first request reports a path; updateConsoleOnRequestStarted relies on that null
   * to take only the first request's path.
   */
  private final AtomicReference<SearchPath> mySearchPath = new AtomicReference<>();
  /**
   * Set when auto-sync ran inside an open transaction. updateConsoleOnTxCompleted clears it with
   * getAndSet, so one commit triggers at most one path-based refresh.
   */
  private final AtomicReference<Boolean> myScheduleRefresh = new AtomicReference<>(false);
  /**
   * Cached script model; getScriptModel replaces it once it stops being actual, and disposes the
   * old one.
   */
  private final AtomicReference<ScriptModel<?>> myScriptModel = new AtomicReference<>();
  private final DatabaseSession mySession;
  private final VirtualFile myVirtualFile;
  private final EventDispatcher<SearchPathReceiver> myPathDispatcher = EventDispatcher.create(SearchPathReceiver.class);
  private final DGDepartment.Console myDepartment;
  private final InlineProgressHelper myProgressHelper;
  /**
   * Null when the registry flag is off; otherwise one instance is shared through the session's
   * user data by every console on that session.
   */
  private final @Nullable ConnectionExtraParamsAuditor myExtraParamsAuditor;
  /**
   * Assigned in the view-initialization callback of getView and reset to null on disposal. Readers
   * treat null as "no results yet".
   */
  private ScriptingClientDataConsumer myConsumer;
  /**
   * volatile, so a value set by setNotebookMode on one thread is visible to readers on other
   * threads.
   */
  private volatile boolean myNotebookMode;

  /**
   * Null when the view is not a DatabaseClientLogView; calling this creates the view if it does
   * not exist yet.
   */
  public LanguageConsoleView getConsoleView() {
    return getLangConsoleView(getView());
  }

  public static @NotNull Builder newConsole(@NotNull Project project) {
    return new Builder(project);
  }

  public static @NotNull ToggleToolbarAction createToggleConsoleToolbarAction(@NotNull Project project) {
    // The supplier picks the components of opened database editors that already have a permanent
    // header and whose file either has a valid console or is a script file that is not a database
    // virtual file; the toggle shows or hides the toolbar on those.
    ToggleToolbarAction action = ToggleToolbarAction.createAction(TOGGLE_CONSOLE_TOOLBAR_PROP, PropertiesComponent.getInstance(project),
      () -> {
        return DatabaseEditorHelper.getAllOpenedEditors(project)
          .filter(editor -> {
            EditorEx editorEx = editor;
            VirtualFile vFile = editorEx.getVirtualFile();
            return editorEx.getPermanentHeaderComponent() != null &&
              (JdbcConsoleProviderCore.getValidConsole(project, vFile) != null ||
               DbImplUtil.isScriptFile(project, vFile) && !DbImplUtil.isDatabaseVirtualFile(vFile));
          })
          .map(editor -> editor.getComponent());
      });
    action.getTemplatePresentation().setText(DatabaseBundle.message("JdbcConsole.toolbar.text"));
    return action;
  }

  /**
   * An empty range returns false without any parameter prompt. Otherwise the script model is
   * narrowed to the range and the regular pre-execution check runs on that sub-model.
   */
  public static boolean beforeExecuteRange(@NotNull JdbcConsole console, TextRange range) {
    if (range.isEmpty()) return false;
    ScriptModel<?> subModel = console.getScriptModel().subModel(range);
    return console.beforeExecuteQueries(subModel);
  }

  public static @Nullable String getQueryText(@NotNull JdbcConsole console, @NotNull Editor editor) {
    // The range comes from the editor's selection or caret according to the default execution
    // option, and may be empty, giving null.
    TextRange range = ScriptModelUtil.getSelectedStatementsRange(console, editor, DatabaseSettings.getDefaultExecOption());
    return getQueryText(console, range);
  }

  public static @Nullable String getQueryText(@NotNull JdbcConsole console, @NotNull TextRange range) {
    // Empty range gives null. Otherwise the raw document slice is combined with the sub-model's
    // parameters and externals and with the console's parameter storage, starting at offset 0.
    if (range.isEmpty()) return null;
    ScriptModel<?> consoleSubModel = console.getScriptModel().subModel(range);
    JBIterable<? extends ScriptModel.ParamIt<?>> parameters = consoleSubModel.parameters();
    JBIterable<? extends ScriptModel.ExternalIt<?>> externals = consoleSubModel.externals();
    String selected = range.subSequence(console.getDocument().getText()).toString();
    return ScriptModelUtilCore.statementText(console.getPStorage(), parameters, externals, selected, 0);
  }

  public static DataAuditor createAdvancedErrorsObtainer(@NotNull Project project, @NotNull LocalDataSource dataSource) {
    return new ConsoleErrorProviderWrapper(project, dataSource);
  }

  /**
   * The listener and the auditors are registered before the session attach. The driver-manager
   * listener uses this console as its parent disposable, so it lives exactly as long as the
   * console.
   */
  private JdbcConsole(@NotNull Project project, @NotNull VirtualFile file, @NotNull DatabaseSession session,
                      @NotNull DatabaseConnectionPoint connectionPoint, @Nullable DatabaseSession old) {
    super(project, connectionPoint, session.getMessageBus());
    myVirtualFile = file;
    mySession = session;
    myDepartment = new DGDepartment.Console(SessionsUtil.getQualifiedClientTitle(project, connectionPoint.getDataSource(), file));
    JdbcDriverManager.getDriverManager(getProject()).addModificationTrackerListener(new FilePresentationUpdater(), this);
    getMessageBus().addAuditor(new JdbcConsoleAuditor(this));
    // A new console attaches directly. When it replaces a console on another session, the old
    // session's exchange moves it to the new one instead of a plain attach.
    if (old == null)
      session.attach(this);
    else
      old.exchange(this, session);

    myProgressHelper = new InlineProgressHelper(this);
    // Notebook mode starts from the state saved for this file.
    myNotebookMode = DatabaseToggleNotebookModeAction.isNotebookMode(project, file);
    ProcessDbmsOutputAction.applySavedValue(this);

    // In unit-test mode the view is created lazily by the first getView call.
    if (!ApplicationManager.getApplication().isUnitTestMode()) {
      getView(); // create the view right away outside of tests
    }
    myExtraParamsAuditor = getExtraParamAuditor();
  }

  /**
   * Returns null when the registry key is off. If the session already holds an auditor it is
   * reused; only the first console on a session creates one and adds it to the session's message
   * bus, so the auditor is never registered twice.
   */
  private @Nullable ConnectionExtraParamsAuditor getExtraParamAuditor() {
    if (!Registry.is("database.connection.extra.params")) {
      return null;
    }
    ConnectionExtraParamsAuditor existing = mySession.getUserData(ConnectionExtraParamsAuditor.EXTRA_PARAMS_AUDITOR_KEY);
    if (existing != null) {
      return existing;
    }
    ConnectionExtraParamsAuditor newAuditor = new ConnectionExtraParamsAuditor();
    mySession.putUserData(ConnectionExtraParamsAuditor.EXTRA_PARAMS_AUDITOR_KEY, newAuditor);
    mySession.getMessageBus().addAuditor(newAuditor);
    return newAuditor;
  }

  /**
   * The stale model is disposed before a new one is built from the current PSI file. The new model
   * is registered under this console, so it is disposed with the console at the latest.
   */
  private @NotNull ScriptModel<?> updateScriptModel(@Nullable ScriptModel<?> prevModel) {
    if (prevModel != null) {
      Disposer.dispose(prevModel);
    }
    ScriptModel<?> model = SqlPsiFacade.getInstance(getProject()).createScriptModel(getFile());
    Disposer.register(this, model);
    return model;
  }

  public void setNotebookMode(boolean enabled, boolean persist) {
    // Does nothing, not even an in-memory change, when notebook mode is unavailable for the file.
    // With persist false only the flag here changes.
    if (!DatabaseToggleNotebookModeAction.isAvailable(getProject(), getVirtualFile())) return;
    myNotebookMode = enabled;
    if (persist) {
      DatabaseToggleNotebookModeAction.setNotebookMode(getProject(), this, enabled);
    }
  }

  @Override
  public boolean isNotebookMode() {
    // Availability is rechecked on each read, so a stored true reads as false once the file no
    // longer supports notebook mode.
    return DatabaseToggleNotebookModeAction.isAvailable(getProject(), getVirtualFile()) && myNotebookMode;
  }

  @Override
  @Nullable
  public Icon getIcon() {
    // Console files, or any file when settings ask for data source icons, show the data source
    // icon; other files keep their file type icon.
    return DbVFSUtils.isConsoleFile(myVirtualFile) || QueryFileAppSettings.getInstance().getUseDataSourceIcon() ?
        getDataSource().getIcon() :
        myVirtualFile.getFileType().getIcon();
  }

  public @NotNull Collection<? extends DatabaseInEditorResults.Result> getEmbeddedResults(@NotNull Editor editor) {
    return myConsumer == null ? Collections.emptyList() : myConsumer.getEmbeddedResults(editor);
  }

  public @NotNull InlineProgressHelper getProgressHelper() {
    return myProgressHelper;
  }

  public int getTxIsolation() {
    return mySession.getTxIsolation();
  }

  public void setTxIsolation(int isolation) {
    mySession.setTxIsolation(isolation);
  }

  @Override
  public @NotNull Document getDocument() {
    // Throws if no document can be obtained for the file, instead of returning null.
    return Objects.requireNonNull(FileDocumentManager.getInstance().getDocument(myVirtualFile));
  }

  public @NotNull PsiFile getFile() {
    // PSI lookup needs read access, so it runs in a ReadAction and the method can be called from
    // any thread.
    return ReadAction.compute(() -> {
      return PsiUtilCore.getPsiFile(getProject(), myVirtualFile);
    });
  }

  @Override
  public @NotNull String getTitle() {
    return SessionsUtil.getClientTitle(getVirtualFile());
  }

  @Override
  public boolean isValid() {
    // Besides the base checks, the data source must still be valid in the project's DbPsiFacade.
    return super.isValid() && isTargetValid();
  }

  @Override
  public @NotNull @NlsSafe String getDisplayName() {
    return SessionsUtil.getQualifiedClientTitle(this);
  }

  public @NotNull Language getLanguage() {
    return getFile().getLanguage();
  }

  public boolean isActive() {
    return true;
  }

  public void detached(@NotNull DatabaseSessionClient.DetachTrigger trigger) {
    // When triggered by closing the file, the console stays attached if its log view has content
    // or the session still has unfinished work for it. Otherwise it is detached from the file. For
    // any trigger except a session switch, the view is also destroyed and a generated console file
    // is closed in the editor; a session switch leaves the view in place.
    LogView<DatabaseSessionClientWithFile> view = DatabaseSessionViewService.getInstance().getClientViewIfAny(this);
    DatabaseSession.State state = getSession().getState();
    DatabaseSession.State.Work work = state.getWorkFor(this);
    if (trigger == DatabaseSessionClient.DetachTrigger.FILE_CLOSED && ((view != null && !view.isEmpty()) ||
                                                                       (work != null && work.getState() != DatabaseSession.State.WorkState.FINISHED)))
      return;
    VirtualFile file = getVirtualFile();
    JdbcConsoleProvider.detachConsole(getProject(), file);
    if (trigger != DatabaseSessionClient.DetachTrigger.SESSION_SWITCH) {
      DatabaseSessionViewService.getInstance().destroyView(this);
      if (DbVFSUtils.isConsoleFile(file)) {
        FileEditorManager.getInstance(getProject()).closeFile(file);
      }
    }
  }

  @Override
  public boolean showOnAttention(@NotNull DataRequest.Context context) {
    // Demands attention only for the first query of a console request or the one with no next
    // query. A three-statement script shows on indexes 0 and 2, not on 1.
    ConsoleDataRequest request = ObjectUtils.tryCast(context.request, ConsoleDataRequest.class);
    return request != null && (request.queryIndex == 0 || !request.hasNext);
  }

  @Override
  public boolean focusOnError(@NotNull DataRequest.Context context) {
    // Errors from console script requests and from console grid hook-ups do not move focus; errors
    // from any other request do.
    return !(context.request instanceof ConsoleDataRequest) && !(context.request.owner instanceof ConsoleGridDataHookUp);
  }

  @Override
  public boolean getShowOnActivity() {
    return true;
  }

  @Override
  public @NotNull DatabaseDepartment getDepartment() {
    return myDepartment;
  }

  @Override
  public @NotNull DatabaseSession getSession() {
    return mySession;
  }

  public @NotNull PlaceInGrid getResultsPlaceInView() {
    return PlaceInGrid.center;
  }

  public GridDataHookUp<GridRow, GridColumn> createGridDataHookUp(@NotNull Disposable parent) {
    // The hook-up gets a Sender wrapping this console so it can subscribe to search path changes.
    // It is registered on the view under the given parent, which bounds its lifetime.
    ConsoleGridDataHookUp hookUp = DbGridDataHookUpUtil.createDatabaseHookUp(getProject(), parent, getSession(), new Sender(this), getDepartment(), this);
    DatabaseClientLogViewBase<DatabaseSessionClientWithFile> view = getView();
    view.registerHookUp(parent, hookUp);
    return hookUp;
  }

  @Override
  public @NotNull ScriptModel<?> getScriptModel() {
    // Fast path without an atomic update. The updateAndGet lambda checks isActual again because
    // another thread may already have replaced the model.
    ScriptModel<?> model = myScriptModel.get();
    //noinspection DataFlowIssue
    if (model != null && model.isActual()) return model;
    return myScriptModel.updateAndGet(prevModel -> {
      return prevModel != null && prevModel.isActual() ? prevModel : updateScriptModel(prevModel);
    });
  }

  public void addSearchPathReceiver(@NotNull Disposable parent, @NotNull SearchPathReceiver receiver) {
    // The receiver is removed automatically when the parent disposable is disposed.
    myPathDispatcher.addListener(receiver, parent);
  }

  public void updateConsoleOnRequestStarted(@NotNull DataRequest.Context context) {
    // Only the first request's path is taken here. Later changes come from request completion or
    // schema switches.
    if (mySearchPath.get() == null) updateSearchPath(context.getSearchPath());
  }

  @Override
  public boolean getAutoClose() {
    return false;
  }

  public void updateConsoleOnRequestFinished(@NotNull DataRequest.Context context) {
    ConsoleDataRequest consoleRequest = ObjectUtils.tryCast(context.request, ConsoleDataRequest.class);
    // Auto-sync runs only when executeQueries stored tasks, the request stops execution, and the
    // target is writable or the request was allowed side effects in read-only mode.
    List<IntrospectionTask> introspectionTasks = consoleRequest != null ? consoleRequest.getSharedDataHolder().getUserData(INTROSPECTION_TASKS) : null;
    boolean requestAutoSync = introspectionTasks != null &&
                              consoleRequest.isExecutionStopper() &&
                              (!getTarget().isReadOnly() || consoleRequest.concessions.contains(ExecutionConcession.SIDE_EFFECTS_IN_RO_MODE));
    // Captured before syncing, so the deferred refresh decision reflects the finished request's
    // transaction state.
    boolean inTransaction = context.txMarker.isTransactionInProgress();
    //noinspection DataFlowIssue
    IntrospectionScopeUpdater scopeUpdater = consoleRequest == null ? null : consoleRequest.getSharedDataHolder().getUserData(SCOPE_UPDATER);
    // The search path is refreshed even when no auto-sync follows.
    if (isValid()) {
      updateSearchPath(context.getSearchPath());
    }
    if (!isTargetValid() || !requestAutoSync) return;
    LocalDataSource ds = getTarget().getDataSource();
    // Loader context limited to the predicted tasks. When namespace tracking produced a scope
    // updater, it widens that context's scope.
    LoaderContext loaderContext = LoaderContext.selectTasks(getProject(), ds, introspectionTasks);
    if (scopeUpdater != null) {
      loaderContext.getScopeUpdater().merge(scopeUpdater);
    }
    DataSourceUtilKt.performAutoSyncTask(loaderContext, false);
    // Changes made in an open transaction may not be visible to introspection yet, so a path-based
    // refresh is queued for the commit.
    if (inTransaction) {
      myScheduleRefresh.set(true);
    }
  }

  public void updateConsoleOnTxCompleted(boolean commit) {
    // Because of short-circuiting, a rollback leaves the flag untouched, so a later commit still
    // performs the queued refresh.
    if (isTargetValid() && commit && myScheduleRefresh.getAndSet(false)) {
      DataSourceUtilKt.performAutoSyncTask(preparePathBasedLoaderContext(), false);
    }
  }

  @TestOnly
  public void setSearchPath(@Nullable SearchPath schemaPaths) {
    updateSearchPath(schemaPaths);
  }

  public @NotNull ScriptModel.PStorage getPStorage() {
    return ShowSqlParametersPanelAction.getStorage(this);
  }

  private @NotNull LoaderContext preparePathBasedLoaderContext() {
    // Context scoped to the current namespace of the stored search path.
    return DataSourceUiUtil.preparePathBasedLoaderContext(getProject(), getTarget(), SearchPath.getCurrent(mySearchPath.get()));
  }

  private void updateSearchPath(@Nullable SearchPath schemaPaths) {
    // An unchanged path or an invalid console does nothing. Otherwise the new path is stored at
    // once, and the editor-side work is queued.
    if (Comparing.equal(schemaPaths, mySearchPath.get()) || !isValid()) return;

    mySearchPath.set(schemaPaths);

    // The queued work reads mySearchPath again, so if a newer path was stored before it runs, the
    // newer one is persisted. It marks the file for a search path reset, saves the selection,
    // reparses the file so names resolve against the new path, and refreshes the file's editors.
    TransactionGuard.submitTransaction(this, () -> {
      VirtualFile virtualFile = getVirtualFile();
      DatabaseEditorHelperCore.RESET_SEARCH_PATH.set(virtualFile, true);
      SearchPathStorage.getInstance(getProject()).setSelectedSearchPath(virtualFile, mySearchPath.get());
      FileContentUtilCore.reparseFiles(virtualFile);
      AssignColorAction.updateFileEditors(FileEditorManagerEx.getInstanceEx(getProject()), virtualFile);
    });
  }

  @Nullable
  public ObjectPath getCurrentNamespace() {
    SearchPath path = getSearchPath();
    return path == null ? null : path.getCurrent();
  }

  @Nullable
  public SearchPath getSearchPath() {
    return mySearchPath.get();
  }

  public @Nullable <T> T getExtraParam(Key<T> providerKey) {
    // Null whenever the extra-params feature is disabled.
    return myExtraParamsAuditor == null ? null : myExtraParamsAuditor.getExtraParameter(providerKey);
  }

  public <T> void requestSetExtraParam(T param, Key<T> providerKey) {
    // Without an auditor the request is dropped silently. Otherwise the auditor builds the request
    // that applies the value, and it is sent through the session's data producer.
    if (myExtraParamsAuditor == null) {
      return;
    }
    DataRequest request = myExtraParamsAuditor.getRequestToApplyExtraParameter(param, providerKey, this);
    getMessageBus().getDataProducer().processRequest(request);
  }

  public static @NotNull List<JdbcConsole> getActiveConsoles(Project project) {
    // Going through the holder also disposes any consoles it finds invalid.
    return ScriptingDatabaseSessionClientHolder.INSTANCE.getActiveClients(project);
  }

  public static @Nullable JdbcConsole findConsole(@NotNull AnActionEvent e) {
    // Looks up the console by the event's file first, then falls back to the session client in the
    // data context. An invalid console is reported as null.
    VirtualFile file = findVirtualFile(e);
    JdbcConsole console = file == null ? null : JdbcConsoleProvider.getValidConsole(e.getProject(), file);
    console = console != null ? console : ObjectUtils.tryCast(e.getData(SessionClientHolder.CLIENT_KEY), JdbcConsole.class);
    return console != null && console.isValid() ? console : null;
  }

  private static @Nullable VirtualFile findVirtualFile(@NotNull AnActionEvent e) {
    // Prefers the file editor's file, then VIRTUAL_FILE, then the virtual file behind PSI_FILE.
    @Nullable FileEditor editor = e.getData(PlatformCoreDataKeys.FILE_EDITOR);
    VirtualFile file = editor == null ? e.getData(CommonDataKeys.VIRTUAL_FILE) : editor.getFile();
    if (file != null) return file;
    PsiFile psiFile = e.getData(CommonDataKeys.PSI_FILE);
    return psiFile == null ? null : psiFile.getVirtualFile();
  }

  @Override
  protected String getHelpID() {
    return "reference.runToolWindow.jdbcTab";
  }

  @Override
  protected boolean isViewValid() {
    LogView<DatabaseSessionClientWithFile> logView = DatabaseSessionViewService.getInstance().getClientViewIfAny(this);
    // A console without a view yet counts as having a valid view.
    return logView == null || logView.isValid();
  }

  public static void buildHeaderComponent(@NotNull Editor editor, @Nullable JdbcConsole console) {
    // An existing permanent header is reused. Otherwise a header is built with a customizable left
    // toolbar and a right toolbar, both targeting the editor content. It is installed as the
    // permanent header for EditorEx and as the current header, and the stored visibility is
    // applied.
    JComponent header = editor instanceof EditorEx editorEx ? editorEx.getPermanentHeaderComponent() : null;
    if (header == null) {
      var actionManager = ActionManager.getInstance();
      ActionGroup leftGroup = CustomizationUtil.correctActionGroup((ActionGroup)actionManager.getAction("Console.Jdbc.Left"),
                                                                   CustomActionsSchema.getInstance(), "Console.Jdbc.Left",
                                                                   "Console.Jdbc.Left", true);
      ActionGroup rightGroup = (ActionGroup)actionManager.getAction("Console.Jdbc.Right");

      var headerComponent = new EditorHeaderComponent();
      ActionToolbar leftToolbar = ActionManager.getInstance().createActionToolbar("EditorToolbar", leftGroup, true);
      ActionToolbar rightToolbar = ActionManager.getInstance().createActionToolbar("EditorToolbar", rightGroup, true);
      rightToolbar.setReservePlaceAutoPopupIcon(false);
      leftToolbar.setTargetComponent(editor.getContentComponent());
      rightToolbar.setTargetComponent(editor.getContentComponent());
      headerComponent.add(leftToolbar.getComponent(), BorderLayout.CENTER);
      headerComponent.add(rightToolbar.getComponent(), BorderLayout.EAST);
      if (editor instanceof EditorEx headerEditor) headerEditor.setPermanentHeaderComponent(headerComponent);
      editor.setHeaderComponent(headerComponent);
      // Throws when the editor has no project.
      ToggleToolbarAction.setToolbarVisible(TOGGLE_CONSOLE_TOOLBAR_PROP, PropertiesComponent.getInstance(Objects.requireNonNull(editor.getProject())),
                                            JBIterable.of(headerComponent), null);
      header = headerComponent;
    }
    // Runs for both reused and new headers, using the console's project and file when a console is
    // given, else the editor's project and no file.
    DatabaseEditorHelper.configureEditorHeader(console == null ? editor.getProject() : console.getProject(),
                        console == null ? null : console.getVirtualFile(), header);
  }

  @Override
  public boolean beforeExecuteQueries(@NotNull ScriptModel<?> scriptModel) {
    // Stops on an invalid console. The parameter step can refuse execution; the view is prepared
    // only when execution goes ahead.
    if (!isValid()) return false;
    ScriptModel.PStorage storage = ShowSqlParametersPanelAction.getStorage(this);
    boolean result = ParametersHolder.beforeExecuteQueries(myVirtualFile, storage, getProject(), scriptModel);
    if (result) getView().beforeExecution();
    return result;
  }

  public void executeQueries(@NotNull Editor sourceEditor, @NotNull ScriptModel<?> scriptModel, @NotNull DatabaseSettings.ExecOption execOption) {
    List<IntrospectionTask> introspectionTasks = null;
    IntrospectionScopeUpdater scopeUpdater = null;
    LocalDataSource target = getTarget().getDataSource();
    // Only data sources with auto-synchronize enabled get a predicted sync plan. A scope updater
    // is added only when tasks were found and namespaces are tracked. The traverser serves only
    // that updater.
    if (target.isAutoSynchronize()) {
      List<PsiElement> psiElements = scriptModel.statements().transform(ScriptModelUtilCore.TO_OBJECT).filter(PsiElement.class).toList();
      SyntaxTraverser<PsiElement> traverser = SyntaxTraverser.<PsiElement>psiTraverser().withRoots(psiElements);
      introspectionTasks = JdbcConsole.determineIntrospectionTasksAfterExecution(target.getDataSource(), scriptModel, getSearchPath());
      if (introspectionTasks != null && target.shouldTrackNamespaces()) {
        scopeUpdater = DbSqlUtil.getScopeUpdater(traverser, getCurrentNamespace(), target.getModel());
      }
    }
    ConsoleDataRequest request = ConsoleDataRequest.newConsoleRequest(this, sourceEditor, scriptModel, execOption.newTab);
    // A null request means nothing is submitted and no tasks are stored.
    if (request == null) return;
    request.getSharedDataHolder().putUserData(INTROSPECTION_TASKS, introspectionTasks);
    request.getSharedDataHolder().putUserData(SCOPE_UPDATER, scopeUpdater);
    getMessageBus().getDataProducer().processRequest(request);
  }

  public @NotNull LocalDataSource getDataSource() {
    return getTarget().getDataSource();
  }

  public void switchSchema(@NotNull SearchPath to, boolean force) {
    // Only a forced switch during a transaction that leaves the current bounds asks the user. Yes
    // queues a commit, No a rollback, and Cancel aborts the whole switch. The commit or rollback
    // goes to the same producer before the switch request.
    if (force && getCurrentTx().isTransactionInProgress() &&
        JdbcUrlParserUtil.outOfBounds(getDataSource(), SearchPath.getCurrent(getSearchPath()), to.getCurrent())) {
      int res = Messages.showYesNoCancelDialog(getProject(), DatabaseBundle.message("JdbcConsole.transaction.message"),
                                               DatabaseBundle.message("JdbcConsole.transaction.title"), Messages.getWarningIcon());
      if (res == Messages.YES) {
        getMessageBus().getDataProducer().processRequest(DataRequest.newTxCommit(this));
      }
      else if (res == Messages.NO) {
        getMessageBus().getDataProducer().processRequest(DataRequest.newTxRollback(this));
      }
      else {
        return;
      }
    }
    // Receivers are notified and the path is stored before the switch request is sent, so the
    // editor reflects the new path right away.
    fireSearchPathChanged(to);
    updateSearchPath(to);
    getMessageBus().getDataProducer().processRequest(DataRequest.newSchemaSwitchRequest(this, to, force));
  }

  private void fireSearchPathChanged(@NotNull SearchPath to) {
    FileEditorManager manager = FileEditorManager.getInstance(getProject());
    // Receivers are told only when the file is open and valid; otherwise only updateSearchPath
    // applies the change.
    if (manager.isFileOpen(myVirtualFile) && myVirtualFile.isValid()) {
      FileContentUtilCore.reparseFiles(myVirtualFile);
      myPathDispatcher.getMulticaster().receive(to);
    }
  }


  @Override
  public @NotNull DataRequest.TxMarker getCurrentTx() {
    return mySession.getCurrentTx();
  }

  @Override
  public void setAutoCommit(boolean autoCommit) {
    mySession.setAutoCommit(autoCommit);
  }

  @Nullable
  public RunnerLayoutUi getUi() {
    LogView<DatabaseSessionClientWithFile> view = DatabaseSessionViewService.getInstance().getClientViewIfAny(this);
    return view == null ? null : view.getUi();
  }

  public @NotNull List<Content> getContents() {
    // Contents of every result UI, flattened. Empty before the view is initialized or after
    // disposal.
    return myConsumer == null
           ? Collections.emptyList()
           : ContainerUtil.flatMap(myConsumer.getUis(), ui -> Arrays.asList(ui.getContents()));
  }

  public void showPlan(@NotNull ExplainPlanModel result) {
    // Shows the plan in a new tab controller on the view, creating the view if needed.
    PlanTabController planController = new PlanTabController(getView());
    planController.show(result);
  }

  @Override
  public @NotNull VirtualFile getVirtualFile() {
    return myVirtualFile;
  }

  @Override
  public @NotNull DatabaseClientLogViewBase<DatabaseSessionClientWithFile> getView() {
    // The callback initializes a freshly created view. It installs the results consumer, history
    // controller and error-collecting auditor, tying each to this console's lifetime. A disposer
    // clears myConsumer so later readers see no results.
    return DatabaseSessionViewService.getInstance()
      .<DatabaseSessionClientWithFile>getClientView(this, (DatabaseClientLogViewBase<DatabaseSessionClientWithFile> logView) -> {
        myConsumer = ScriptingClientDataConsumer.install(getProject(), this, ((DatabaseClientLogView)logView).getResultsPlaceChooser());
        DatabaseConsoleHistoryController historyController = new DatabaseConsoleHistoryController(getDataSource(), getLangConsoleView(logView), this);
        historyController.install();
        Disposer.register(this, historyController);
        Disposer.register(this, () -> {
          myConsumer = null;
        });
        DataAuditor obtainer = JdbcConsole.createAdvancedErrorsObtainer(getProject(), getDataSource());
        if (obtainer instanceof Disposable) {
          Disposer.register(this, (Disposable)obtainer);
        }
        getMessageBus().addAuditor(obtainer);
        // The instance is not kept; the watcher works only through what its constructor sets up.
        new StateWatcher.ClientWatcher(this);
        return Unit.INSTANCE;
      });
  }

  private static @Nullable LanguageConsoleView getLangConsoleView(DatabaseClientLogViewBase<DatabaseSessionClientWithFile> view) {
    return view instanceof DatabaseClientLogView ? ((DatabaseClientLogView)view).getConsoleView() : null;
  }

  @Override
  public boolean isIdle() {
    return mySession.isIdle();
  }

  public boolean cleanup() {
    return false; //clean up is not allowed for console
  }

  private boolean isTargetValid() {
    // Checks the data source against the project's DbPsiFacade.
    return DataSourceUtil.isDataSourceValid(DbPsiFacade.getInstance(getProject()), getDataSource());
  }

  private static @Nullable List<IntrospectionTask> determineIntrospectionTasksAfterExecution(@NotNull LocalDataSource dataSource,
                                                                                             @NotNull ScriptModel<?> scriptModel,
                                                                                             @Nullable SearchPath searchPath) {
    // No PSI statements gives null. A DBMS-specific affect analyzer, when present, yields a task
    // that refreshes only the affected objects, if there are any. Without an analyzer, the dialect
    // is asked whether any element in the statement trees triggers introspection; if so, a
    // path-based task for the current namespace is made. The result holds at most one task, or is
    // null.
    List<PsiElement> script = scriptModel.statements().transform(ScriptModelUtilCore.TO_OBJECT).filter(PsiElement.class).toList();
    if (script.isEmpty()) {
      return null;
    }
    Dbms dbms = dataSource.getDbms();
    SqlAffectAnalyzer analyzer = SqlAffectAnalyzer.getEP().forDbms(dbms);
    DatabaseDialect dialect = DatabaseDialect.EP.forDbms(dbms);
    IntrospectionTask task = null;
    if (analyzer != null) {
      Impactees impactees = analyzer.determineAffectedObjects(dataSource, script, searchPath);
      if (impactees.hasObjects()) {
        task = IntrospectionTasks.prepareRefreshAffectedObjectsTask(dataSource.getUniqueId(), impactees);
      }
    }
    else if (dialect != null) {
      SyntaxTraverser<PsiElement> traverser = SyntaxTraverser.<PsiElement>psiTraverser().withRoots(script);
      boolean needSync = traverser.filter((el) -> dialect.triggersIntrospection(el)).traverse().isNotEmpty();
      if (needSync) {
        task = DataSourceFun.preparePathBasedIntrospectionTask(dataSource, SearchPath.getCurrent(searchPath));
      }
    }
    return task != null ? Collections.singletonList(task) : null;
  }

  @Override
  public String toString() {
    return "JdbcConsole{title=%s}".formatted(getTitle());
  }

  public interface RawErrorsObtainer extends DataAuditor, Disposable {
    void obtainErrors(@NotNull String dialect, @NotNull DatabaseConnection connection, @Nullable SearchPath path, @NotNull Consumer<Throwable> threw);
  }

  /**
   * Collects the file, session, connection point and optional old session. build assembles the
   * console from them and returns it.
   */
  public static class Builder {
    private final Project myProject;
    private VirtualFile myVirtualFile;
    private DatabaseConnectionPoint myConnectionPoint;
    private DatabaseSession mySession;
    private DatabaseSession myOldSession;

    public Builder(@NotNull Project project) {
      myProject = project;
    }

    public Builder forFile(VirtualFile file) {
      myVirtualFile = file;
      return this;
    }

    public Builder useSession(DatabaseSession session) {
      mySession = session;
      return this;
    }

    public Builder insteadOf(DatabaseSession old) {
      myOldSession = old;
      return this;
    }

    public Builder fromDataSource(LocalDataSource info) {
      myConnectionPoint = info;
      return this;
    }

    public Builder fromDataSource(DasDataSource info) {
      myConnectionPoint = DbImplUtil.getLocalDataSource(info);
      return this;
    }

    public Builder fromDataSource(DatabaseConnectionPoint info) {
      myConnectionPoint = info;
      return this;
    }

    public @NotNull JdbcConsole build() {
      // With no file given, the data source's console file is used. Creation fails an assertion
      // when there is no file or when an active console already exists for it.
      ValueLookupManagerController.getInstance(myProject).startListening();

      VirtualFile file = myVirtualFile == null && myConnectionPoint != null ?
          DatabaseEditorHelper.getConsoleVirtualFile(myConnectionPoint.getDataSource()) :
          myVirtualFile;

      JdbcConsole.LOG.assertTrue(file != null, "Console file is not available");
      // getActiveConsoles disposes invalid consoles first, and disposal removes them from the
      // list, so only a valid console on the same file trips the assertion below.
      JdbcConsole existing = JBIterable.from(getActiveConsoles(myProject)).find(cl -> cl.getVirtualFile().equals(file));
      JdbcConsole.LOG.assertTrue(existing == null, "Console already created for " + file.getName());


      // With no session given, one is obtained from the session manager by connection point and
      // session title.
      DatabaseSession session = mySession == null
                                ? DatabaseSessionManager.getSession(myProject, myConnectionPoint, SessionsUtil.getSessionTitle(myVirtualFile))
                                : mySession;
      return ScriptingDatabaseSessionClientHolder.INSTANCE.createClient(new ScriptingDatabaseSessionClientHolder.Parameters(myProject, file, session, myConnectionPoint, myOldSession));
    }
  }

  /**
   * Passes the receiver as its own parent disposable, so a subscription ends when that receiver is
   * disposed.
   */
  private static class Sender implements SearchPathSender {
    private final JdbcConsole myConsole;

    Sender(@NotNull JdbcConsole console) {
      myConsole = console;
    }

    public void subscribe(@NotNull SearchPathReceiver receiver) {
      myConsole.addSearchPathReceiver(receiver, receiver);
    }
  }

  /**
   * Creates consoles and keeps each project's active consoles in a lock-free copy-on-write list
   * stored in the project's user data.
   */
  public static class ScriptingDatabaseSessionClientHolder
    extends SessionClientHolder<JdbcConsole, ScriptingDatabaseSessionClientHolder.Parameters> {
    public static final ScriptingDatabaseSessionClientHolder INSTANCE = new ScriptingDatabaseSessionClientHolder();

    private static final Key<List<JdbcConsole>> DATABASE_CONSOLE_LIST = Key.create("DATABASE_CONSOLE_LIST");

    protected ScriptingDatabaseSessionClientHolder() {
      super(JdbcConsole.class);
    }

    @Override
    protected @NotNull JdbcConsole createClientInner(@NotNull Parameters p) {
      return new JdbcConsole(p.project, p.virtualFile, p.session, p.connectionPoint, p.old);
    }

    protected @NotNull List<JdbcConsole> getActiveClients(@NotNull Project project) {
      // Disposes invalid consoles before returning. Each disposal removes its console from the
      // same list, so the list holds consoles that were valid when checked.
      List<JdbcConsole> data = getMutableConsolesList(project);
      List<JdbcConsole> invalid = ContainerUtil.filter(data, client -> !client.isValid());
      for (JdbcConsole console : invalid) {
        Disposer.dispose(console);
      }
      return data;
    }

    @Override
    protected void register(@NotNull Project project, @NotNull JdbcConsole console) {
      // Removal is tied to the console's disposal, so a disposed console leaves the list without
      // any explicit call.
      getMutableConsolesList(project).add(console);
      Disposer.register(console, () -> getMutableConsolesList(project).remove(console));
    }

    private static @NotNull List<JdbcConsole> getMutableConsolesList(@NotNull Project project) {
      // Creates the list lazily on first use.
      List<JdbcConsole> data = project.getUserData(DATABASE_CONSOLE_LIST);
      if (data == null) {
        project.putUserData(DATABASE_CONSOLE_LIST, data = ContainerUtil.createLockFreeCopyOnWriteList());
      }
      return data;
    }

    static class Parameters extends SessionClientHolder.Parameters {
      /**
       * Carries the connection point, file and optional old session alongside the base parameters
       * to the private constructor.
       */
      final DatabaseConnectionPoint connectionPoint;
      final VirtualFile virtualFile;
      final DatabaseSession old;

      Parameters(@NotNull Project project,
                 @NotNull VirtualFile virtualFile,
                 @NotNull DatabaseSession session,
                 @NotNull DatabaseConnectionPoint connectionPoint,
                 @Nullable DatabaseSession old) {
        super(project, session);
        this.virtualFile = virtualFile;
        this.connectionPoint = connectionPoint;
        this.old = old;
      }
    }
  }

  /**
   * Refreshes the editor tab presentation of this console's file whenever the driver manager's
   * modification count changes; registered in the constructor with the console as parent.
   */
  private class FilePresentationUpdater implements ModificationTrackerListener<JdbcDriverManager> {

    @Override
    public void modificationCountChanged(@NotNull JdbcDriverManager source) {
      FileEditorManagerEx.getInstanceEx(getProject()).updateFilePresentation(myVirtualFile);
    }
  }
}
