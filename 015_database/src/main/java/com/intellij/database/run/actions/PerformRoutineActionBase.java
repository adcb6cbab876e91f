/*
 * Runs a selected database routine (procedure or function) as an IDE action. update shows and
 * enables the action only when subclass-supplied ActionData exists and a RoutineExecutionHelper is
 * registered for the data source's DBMS. When it is shown, the label is chosen by routine kind.
 * actionPerformed first lets the user abort if introspected details need syncing. perform then
 * generates an EXECUTE script for the routine, optionally lets the user edit it and pick a console
 * in a preview dialog, and passes a request built by the helper to a RequestRunner. The request
 * runs on a chosen console, the ActionData's own owner, or a temporary session client that is
 * disposed once the request's promise is processed.
 */
package com.intellij.database.run.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.actions.PerformActionBase;
import com.intellij.database.console.DatabaseRunners;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.client.DatabaseSessionClientWithFile;
import com.intellij.database.console.client.VisibleDatabaseSessionClient;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.console.session.DatabaseSessionManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.connection.DGDepartment;
import com.intellij.database.dataSource.connection.DatabaseDepartment;
import com.intellij.database.dataSource.srcStorage.DbSrcUtilsCore;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.GridDataRequest;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicRoutine;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbRoutine;
import com.intellij.database.run.ScriptingClientDataConsumer;
import com.intellij.database.script.generator.CustomScriptingOptions;
import com.intellij.database.script.generator.ScriptCategory;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.script.generator.ScriptingOptionStatic;
import com.intellij.database.script.generator.ScriptingSingleModelTask;
import com.intellij.database.script.generator.ScriptingSingleModelTaskBuilder;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.DbeTierUtil;
import com.intellij.database.util.DetailsSyncHelper;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPaths;
import com.intellij.database.util.SearchPath;
import com.intellij.database.view.DatabaseContextFun;
import com.intellij.database.view.ui.PerformRoutineScriptDialog;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PerformRoutineActionBase extends PerformActionBase {
  /**
   * Label suppliers picked by getText according to routine kind; they are called on every update,
   * not cached.
   */
  private final Supplier<@NlsActions.ActionText String> myProcedureText;
  private final Supplier<@NlsActions.ActionText String> myFunctionText;

  protected PerformRoutineActionBase(@NotNull Supplier<@NlsActions.ActionText String> procedureText,
                                     @NotNull Supplier<@NlsActions.ActionText String> functionText) {
    myProcedureText = procedureText;
    myFunctionText = functionText;
  }

  /**
   * Enablement and visibility are set together, so the action is hidden rather than greyed out
   * when there is no routine data or no helper for the DBMS. Text and icon change only when it is
   * available, while adjustPaidTier runs in every case.
   */
  @Override
  public void update(@NotNull AnActionEvent e) {
    Presentation presentation = e.getPresentation();
    ActionData actionData = getActionData(e);
    boolean available = actionData != null && isAvailable(actionData);
    presentation.setEnabledAndVisible(available);
    if (available) {
      BasicRoutine routine = actionData.routine;
      presentation.setText(getText(routine));
      final Icon icon = getIcon(e, routine);
      // A null icon leaves the current presentation icon in place.
      if (icon != null) presentation.setIcon(icon);
    }
    DbeTierUtil.adjustPaidTier(e);
  }

  protected @Nullable Icon getIcon(@NotNull AnActionEvent e, @Nullable BasicRoutine routine) {
    return null;
  }

  /**
   * For example, a routine whose kind is FUNCTION yields myFunctionText. A null routine, or any
   * kind other than PROCEDURE or FUNCTION, falls back to the template presentation text.
   */
  protected @NlsActions.ActionText String getText(@Nullable BasicRoutine routine) {
    DasRoutine.Kind kind = routine != null ? routine.getRoutineKind() : null;
    if (kind == DasRoutine.Kind.PROCEDURE) {
      return myProcedureText.get();
    }
    else if (kind == DasRoutine.Kind.FUNCTION) {
      return myFunctionText.get();
    }
    else {
      return getTemplatePresentation().getText();
    }
  }

  protected static @Nullable DbRoutine getDbRoutine(@NotNull AnActionEvent e) {
    // Takes the single selected DbRoutine from the data context via single(); the result may be
    // null.
    return DatabaseContextFun.getSelectedDbElements(e.getDataContext(), DbRoutine.class).single();
  }

  /**
   * Default rule: available whenever a RoutineExecutionHelper is registered for the data source's
   * DBMS. Subclasses may narrow this.
   */
  protected boolean isAvailable(@NotNull ActionData data) {
    return RoutineExecutionHelper.EP.forDbms(data.dataSource.getDbms()) != null;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    ActionData data = getActionData(e);
    if (data == null) {
      return;
    }

    // A true result means details had to be synced and the user chose to abort, so nothing runs.
    // The current action text is passed to the prompt.
    if (DetailsSyncHelper.of(data.dataSource, ScriptCategory.EXECUTE)
      .check(data.routine).askAbortIfSyncRequired(e.getPresentation().getText())) {
      return;
    }

    DbDataSource dataSource = data.dataSource;
    // Returning here when no helper exists keeps perform from running at all.
    RoutineExecutionHelper provider = RoutineExecutionHelper.EP.forDbms(dataSource.getDbms());
    if (provider == null) {
      return;
    }

    // Invocations from the action always show the preview dialog; direct callers of perform may
    // skip it.
    perform(data, getRunner(data), true);
  }

  protected abstract @Nullable ActionData getActionData(@NotNull AnActionEvent e);

  /**
   * The default runner hands the request straight to the owner's data producer. Overriding this
   * changes how the prepared request is dispatched.
   */
  protected @NotNull RequestRunner getRunner(@NotNull ActionData actionData) {
    return new ExecuteRequestRunner();
  }

  /**
   * Can be called without an action event. Any step that yields no helper, a cancelled dialog, a
   * blank script or no request ends the call without running anything.
   */
  public static void perform(@NotNull ActionData data,
                             @NotNull RequestRunner runner, boolean showPreviewDialog) {
    DbDataSource dataSource = data.dataSource;
    BasicRoutine routine = data.routine;
    RoutineExecutionHelper provider = RoutineExecutionHelper.EP.forDbms(dataSource.getDbms());
    if (provider == null) {
      return;
    }
    LocalDataSource localDataSource = DbImplUtilCore.getLocalDataSource(dataSource);

    // This search path is used twice: to resolve the current database and schema for script
    // generation, and again when the helper builds the request.
    DasNamespace searchPathObject = DbImplUtilCore.getSearchPathObjectForSwitch(dataSource, routine);
    SearchPath path = ObjectPaths.searchPathOf(searchPathObject);
    Project project = dataSource.getProject();
    // The routine must belong to a model; requireNonNull throws NullPointerException otherwise.
    ScriptingSingleModelTask task = makeTask(routine, Objects.requireNonNull(routine.getModel()), path, localDataSource, dataSource);
    // The generated statements are joined with ";\n" into one script text that the dialog can
    // edit.
    String script = StringUtil.join(ScriptGenerators.INSTANCE.makeScript(project, task).getScriptStatementsTexts(), ";\n");

    JdbcConsole forcedOwner = null;
    if (showPreviewDialog) {
      // Only consoles already attached to sessions of this data source are offered as forced
      // owners.
      List<JdbcConsole> owners = getRelevantOwners(project, localDataSource);
      ScriptInfo scriptInfo = showExecuteRoutineScriptDialog(dataSource, script, DatabaseBundle.message("dialog.title.execute.routine"),
                                                             path, owners);
      // Cancelling the dialog aborts the whole run. On OK, the edited statement replaces the
      // generated script and the chosen console, which may be null, overrides the default owner.
      if (scriptInfo == null) return;
      script = scriptInfo.statement;
      forcedOwner = scriptInfo.forcedOwner;
    }
    // A script that is empty or only whitespace, for example one the user cleared, is not sent.
    if (StringUtil.isEmptyOrSpaces(script)) return;
    String finalScript = script;
    withOwner(data, forcedOwner, ownerInfo -> {
      GridDataRequest request = provider.makeRequest(project, localDataSource, ownerInfo.owner, finalScript, routine, path);
      // If the helper cannot build a request, a temporary owner is disposed at once, because the
      // promise callback below would never be registered.
      if (request == null) {
        ownerInfo.disposeIfNeeded();
        return;
      }
      // Disposal is hooked to the promise before the request runs. A temporary client therefore
      // stays alive until the request is processed, whether it succeeds or fails.
      request.getPromise().onProcessed(v -> ownerInfo.disposeIfNeeded());
      runner.runRequest(ownerInfo.owner, request);
    });
  }

  /**
   * Walks every session for this data source and keeps the JdbcConsole clients whose file is not a
   * DbSrc file, in session-then-client order.
   */
  private static @NotNull List<JdbcConsole> getRelevantOwners(@NotNull Project project,
                                                              @NotNull LocalDataSource localDataSource) {
    List<JdbcConsole> result = new ArrayList<>();
    List<DatabaseSession> sessions = DatabaseSessionManager.getSessions(project, localDataSource);
    for (DatabaseSession session : sessions) {
      for (DatabaseSessionClientWithFile client : session.getClientsWithFile()) {
        if (client instanceof JdbcConsole && !DbSrcUtilsCore.isDbSrcFile(client.getVirtualFile())) {
          result.add(((JdbcConsole)client));
        }
      }
    }
    return result;
  }

  /**
   * Owner priority: first the console forced in the dialog, then data.owner(). Either one is
   * marked non-temporary and is never disposed here. Without one, DatabaseRunners opens a session
   * titled with the routine name, and the consumer from runInSession creates the owner.
   */
  private static void withOwner(@NotNull ActionData data, @Nullable JdbcConsole forcedOwner, @NotNull Consumer<OwnerInfo> runWithOwner) {
    DataRequest.OwnerEx owner = forcedOwner != null ? forcedOwner : data.owner();
    if (owner != null) {
      runWithOwner.consume(new OwnerInfo(owner, false));
    }
    else {
      DbDataSource dataSource = data.dataSource;
      @Nls String title = data.routine.getName();
      Consumer<? super DatabaseSession> runInSession = data.runInSession(runWithOwner);
      DatabaseRunners.runInDataSource(dataSource, title, runInSession);
    }
  }

  private static @NotNull ScriptingSingleModelTask makeTask(@NotNull BasicRoutine routine,
                                                            @NotNull BasicModel model,
                                                            @Nullable SearchPath searchPath,
                                                            @NotNull LocalDataSource localDataSource,
                                                            @NotNull DbDataSource dataSource) {
    // Builds an EXECUTE-category task for this one routine, with the CALL scripting option
    // switched on.
    ScriptingSingleModelTaskBuilder taskBuilder = new ScriptingSingleModelTaskBuilder(model, ScriptCategory.EXECUTE);
    // The current database and schema come from the search path's current object path. Each stays
    // null when the path is missing or the lookup finds no object of that type; otherwise the
    // first match is used.
    ObjectPath path = searchPath == null ? null : searchPath.getCurrent();
    ObjectPath databasePath = path == null ? null : path.findParent(ObjectKind.DATABASE, false);
    ObjectPath schemaPath = path == null ? null : path.findParent(ObjectKind.SCHEMA, false);
    BasicDatabase database = databasePath == null ? null
                                                  : DbSqlUtilCore
                                                    .findObjects(dataSource, databasePath).filter(BasicDatabase.class).first();
    BasicSchema schema = schemaPath == null ? null
                                            : DbSqlUtilCore
                                              .findObjects(dataSource, schemaPath).filter(BasicSchema.class).first();

    taskBuilder.setCurrentSchema(schema);
    taskBuilder.setCurrentDatabase(database);
    // The local data source's version is passed so generation can depend on the server version.
    taskBuilder.setVersion(localDataSource.getVersion());
    taskBuilder.setElements(Collections.singletonList(routine));
    taskBuilder.setOptions(new CustomScriptingOptions(ContainerUtil.map2Map(Collections.singletonList(Pair.create(ScriptingOptionStatic.CALL, true)))));
    ScriptingSingleModelTask task = taskBuilder.build();
    return task;
  }


  /**
   * Opens the preview dialog over the given consoles. It returns the edited statement and the
   * forced owner on OK, and null on cancel.
   */
  protected static @Nullable ScriptInfo showExecuteRoutineScriptDialog(@NotNull DbDataSource dataSource,
                                                                       @NotNull String script,
                                                                       @NlsContexts.DialogTitle @NotNull String title,
                                                                       @Nullable SearchPath path,
                                                                       @NotNull List<JdbcConsole> owners) {
    PerformRoutineScriptDialog scriptDialog =
      new PerformRoutineScriptDialog(dataSource.getProject(), dataSource, path, title, "", script, ContainerUtil.emptyList(), owners);
    return scriptDialog.showAndGet() ? new ScriptInfo(scriptDialog.getStatement(), scriptDialog.getForcedOwner()) : null;
  }

  /**
   * Pairs an owner with whether perform created it. Only temporary owners are disposed by
   * disposeIfNeeded; existing consoles are left open.
   */
  public static class OwnerInfo {
    public final DataRequest.@NotNull OwnerEx owner;
    public final boolean temporary;

    public OwnerInfo(@NotNull DataRequest.OwnerEx owner, boolean temporary) {
      this.owner = owner;
      this.temporary = temporary;
    }

    public void disposeIfNeeded() {
      if (temporary) {
        Disposer.dispose(owner);
      }
    }
  }

  /**
   * Selected data source and routine, plus a way to get an owner. When owner() returns null,
   * withOwner falls back to runInSession to create one inside a session.
   */
  public abstract static class ActionData {
    public final DbDataSource dataSource;
    public final BasicRoutine routine;

    protected ActionData(@NotNull DbDataSource dataSource, @NotNull BasicRoutine routine) {
      this.dataSource = dataSource;
      this.routine = routine;
    }

    public abstract DataRequest.@Nullable OwnerEx owner();

    public abstract @NotNull Consumer<? super DatabaseSession> runInSession(@NotNull Consumer<OwnerInfo> runWithOwner);
  }

  /**
   * Its owner() always returns null, so every run goes through a session and a temporary client.
   */
  protected static class PerformActionData extends ActionData {
    PerformActionData(@NotNull DbDataSource dataSource,
                      @NotNull BasicRoutine routine) {
      super(dataSource, routine);
    }

    @Override
    public DataRequest.@Nullable OwnerEx owner() {
      return null;
    }

    @Override
    public @NotNull Consumer<? super DatabaseSession> runInSession(@NotNull Consumer<OwnerInfo> runWithOwner) {
      // For the given session, this builds a facade with a search path pointing at the routine
      // itself and a RoutineRunner department. It then creates a visible client and installs the
      // scripting data consumer on it. The client is passed on as temporary, so it is disposed
      // after the request is processed.
      return (Consumer<DatabaseSession>)session -> {
        BasicRoutine routine = Objects.requireNonNull(this.routine);
        DbDataSource dataSource = Objects.requireNonNull(this.dataSource);
        LocalDataSource localDataSource = DbImplUtilCore.getLocalDataSource(dataSource);
        Project project = dataSource.getProject();
        SearchPath searchPath = SearchPath.of(ObjectPaths.of(routine));

        DatabaseDepartment dep = new DGDepartment.RoutineRunner(routine);
        DatabaseSessionManager.Facade facade = DatabaseSessionManager.getFacade(project, localDataSource, null, searchPath, false, null, dep);
        VisibleDatabaseSessionClient client = facade.client(session);
        ScriptingClientDataConsumer.install(project, client);
        runWithOwner.consume(new PerformRoutineActionBase.OwnerInfo(client, true));
      };

    }
  }

  /**
   * Decides how a prepared request is dispatched once its owner is known.
   */
  public interface RequestRunner {
    void runRequest(@NotNull DataRequest.OwnerEx owner, @NotNull GridDataRequest request);
  }

  private static class ExecuteRequestRunner implements RequestRunner {

    @Override
    public void runRequest(@NotNull DataRequest.OwnerEx owner, @NotNull GridDataRequest request) {
      // Submits the request to the data producer on the owner's message bus.
      owner.getMessageBus().getDataProducer().processRequest(request);
    }
  }

  /**
   * Result of the preview dialog: the statement to run and an optional console to run it on.
   */
  protected static class ScriptInfo {
    public final String statement;
    public final JdbcConsole forcedOwner;

    ScriptInfo(@NotNull String statement, @Nullable JdbcConsole forcedOwner) {
      this.statement = statement;
      this.forcedOwner = forcedOwner;
    }
  }
}
