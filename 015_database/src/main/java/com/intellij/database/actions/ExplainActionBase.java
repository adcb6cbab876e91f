/*
 * Explains SQL statements from a JDBC console and shows their execution plans in one of two ways.
 * Raw runs the provider's explain SQL through the console and routes the result grids into a plan
 * view. Ui asks the provider for a parsed plan tree and shows that. Both share invokeImpl, which
 * gets the data source's default provider, lets it adjust the script model and calls
 * explainStatement once per statement, while update hides the action whenever isSupported fails.
 * ShowMissingExplainTab adds whichever half, tree or raw grid, the plan view's current result
 * lacks.
 */
package com.intellij.database.actions;

import com.intellij.codeInsight.hint.HintManager;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.JdbcConsoleProvider;
import com.intellij.database.console.session.PlanResultsRouter;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.GridDataRequest;
import com.intellij.database.plan.ExplainPlanModel;
import com.intellij.database.plan.ExplainPlanProvider;
import com.intellij.database.plan.PlanModel;
import com.intellij.database.plan.ui.PlanView;
import com.intellij.database.script.ScriptModel;
import com.intellij.database.script.translator.TranslateException;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.DbeTierUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.Version;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlPsiFacade;

import java.util.Iterator;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;

import static com.intellij.database.datagrid.DataRequest.newLimitlessRequest;
import static com.intellij.database.plan.ExplainPlanProvider.getDefaultProvider;
import static com.intellij.database.script.ScriptModelUtilCore.TO_QUERY;
import static com.intellij.database.util.AsyncUtil.thenComposeAsync;
import static com.intellij.openapi.util.Conditions.alwaysFalse;
import static com.intellij.openapi.util.text.StringUtil.isEmptyOrSpaces;

/**
 * @see com.intellij.database.console.session.PlanResultsRouter
 */
public abstract class ExplainActionBase extends QueryActionBase {
  /**
   * False for the Plan variants and true for the Analyse variants; passed to the provider as the
   * actual-plan flag in support checks and when creating explain tasks and requests.
   */
  protected final boolean myRun;

  protected ExplainActionBase(boolean run) {
    myRun = run;
  }

  public static abstract class Raw extends ExplainActionBase {
    protected Raw(boolean run) {
      super(run);
    }

    public static class Plan extends ExplainActionBase.Raw {
      public Plan() {
        super(false);
      }
    }

    public static class Analyse extends ExplainActionBase.Raw {
      public Analyse() {
        super(true);
      }
    }

    /**
     * Runs queries strictly one after another by recursion: blank queries are skipped, and the
     * next call is chained to the current request's promise. For example, for "", "SELECT 1",
     * "SELECT 2" it skips "", submits SELECT 1, and only after that finishes submits SELECT 2.
     * Returns null once the iterator is exhausted.
     */
    static CompletionStage<Void> perform(@NotNull JdbcConsole console, @NotNull Iterator<String> it, boolean stopOnError, @Nullable PlanView targetView) {
      if (!it.hasNext()) return null;
      String query = it.next();
      if (isEmptyOrSpaces(query)) return perform(console, it, stopOnError, targetView);
      GridDataRequest request = newLimitlessRequest(console, query);
      // Routing happens before the request is submitted at the end of this method, so its results
      // land in targetView.
      PlanResultsRouter.routePlanRequest(request, targetView);
      var promise = request.getPromise();

      // The continuation is attached before processRequest below, so the promise cannot settle
      // before it is chained; Runnable::run runs the next step on whichever thread completes the
      // promise.
      var res = thenComposeAsync(
        adapt(promise, stopOnError),
        __ -> perform(console, it, stopOnError, targetView),
        Runnable::run
      );
      console.getMessageBus().getDataProducer().processRequest(request);
      return res;
    }

    @Override
    protected boolean isSupported(AnActionEvent e) {
      JdbcConsole console = getConsole(e);
      ExplainPlanProvider provider = console != null ? getDefaultProvider(console.getDataSource()) : null;
      // console is non-null here because a provider is only looked up for a non-null console.
      return provider != null && provider.isRawSupported(console.getDataSource().getVersion(), myRun);
    }

    @Override
    protected void explainStatement(@NotNull ExplainPlanProvider provider, @NotNull JdbcConsole console, @NotNull String script) {
      // Without a base model or target view, the new result is shown through console.showPlan.
      runRaw(provider, console, script, myRun, null, null);
    }

    /**
     * Adds raw grids to an existing result in a given view, keeping that result's tree, statement
     * and actual flag.
     */
    static void runRaw(@NotNull ExplainPlanProvider provider, @NotNull JdbcConsole console, @NotNull ExplainPlanModel base, @NotNull PlanView targetView) {
      runRaw(provider, console, base.getStatement(), base.isActual(), base, targetView);
    }

    private static void runRaw(@NotNull ExplainPlanProvider provider, @NotNull JdbcConsole console, @NotNull String script,
                               boolean isActual, @Nullable ExplainPlanModel base, @Nullable PlanView targetView) {
      // The model is shown before any SQL runs; the last argument is true, the flag that
      // ShowMissingExplainTab passes from hasRawGrid, so that action will not offer raw output for
      // it again.
      ExplainPlanModel result = new ExplainPlanModel(script, isActual, base != null ? base.getTree() : null, true);
      if (targetView == null) console.showPlan(result); else targetView.setResult(result);

      ExplainPlanProvider.RawExplainTask task = provider.createRawExplainTask(console.getDataSource(), isActual);
      // A null task leaves the empty model shown and runs nothing.
      if (task != null) performTask(console, script, task, targetView);
    }

    private static void performTask(@NotNull JdbcConsole console, @NotNull String script, @NotNull ExplainPlanProvider.RawExplainTask task, @Nullable PlanView targetView) {
      // Order is pre-request, then explain body, then post-request; if the pre-request fails,
      // thenApply is skipped, so neither the body nor the post-request runs.
      executePreRequest(console, task).thenApply(__ -> {
        var promise = executeExplainBody(console, script, task, targetView);

        DataRequest.RawRequest postRequest = task.sqlPostExplainPlan(console);
        if (postRequest != null) {
          // whenComplete fires on success or failure, so the post-request runs whenever the body
          // has been started, even if an explain statement failed.
          promise.whenComplete((__1, __2) -> console.getMessageBus().getDataProducer().processRequest(postRequest));
        }
        return null;
      });
    }

    @SuppressWarnings("SqlDialectInspection")
    private static @NotNull CompletableFuture<Void> executePreRequest(@NotNull JdbcConsole console, @NotNull ExplainPlanProvider.RawExplainTask task) {
      DataRequest.RawRequest request = task.sqlPreExplainPlan(console);

      CompletableFuture<Void> preRequest;
      if (request != null) {
        // stopOnError is true so a failing pre-request fails this future and stops performTask.
        preRequest = adapt(request.getPromise(), true);

        console.getMessageBus().getDataProducer().processRequest(request);
      }
      else {
        // With no pre-request the future is already complete, so performTask continues at once on
        // the calling thread.
        preRequest = CompletableFuture.completedFuture(null);
      }
      return preRequest;
    }

    /**
     * Bridges an AsyncPromise to a CompletableFuture. With stopOnError, errors complete the result
     * exceptionally; otherwise onProcessed completes it normally on either outcome, so a chain
     * built on it keeps going after a failed query.
     */
    private static @NotNull CompletableFuture<Void> adapt(AsyncPromise<Void> promise, boolean stopOnError) {
      var res = new CompletableFuture<Void>();
      if (stopOnError) {
        promise.onError(res::completeExceptionally);
        promise.onSuccess(res::complete);
      } else {
        promise.onProcessed(res::complete);
      }
      return res;
    }

    @SuppressWarnings("SqlDialectInspection")
    private static CompletionStage<Void> executeExplainBody(@NotNull JdbcConsole console, @NotNull String script, @NotNull ExplainPlanProvider.RawExplainTask task, @Nullable PlanView targetView) {
      // The provider writes its explain SQL into a DdlBuilder formatted with the project's code
      // style for the data source dialect; the text may hold several statements, so execute splits
      // it.
      StringBuilder sb = new StringBuilder();
      DdlBuilder builder = new DdlBuilder(sb);
      SqlLanguageDialect dialect = DbSqlUtilCore.getSqlDialect(console.getDataSource());
      builder.applyCodeStyle(console.getProject(), dialect);
      task.sqlExplainPlan(builder, script);
      String statement = builder.getStatement();

      // stopOnError is true, so a failing explain statement ends the chain.
      return execute(console, statement, true, targetView);
    }

    private static CompletionStage<Void> execute(@NotNull JdbcConsole console, @NotNull String script, boolean stopOnError, @Nullable PlanView targetView) {
      SqlPsiFacade facade = SqlPsiFacade.getInstance(console.getProject());
      // The script is parsed in the console's language so the script model can split it into
      // statements; the file name only labels the in-memory PSI file.
      PsiFile psi = PsiFileFactory.getInstance(console.getProject()).createFileFromText("a.sql", console.getLanguage(), script);
      ScriptModel<?> model = facade.createScriptModel(psi);
      // Statements are mapped to query text lazily through the iterator as perform consumes them.
      return perform(console, model.statements().transform(TO_QUERY).iterator(), stopOnError, targetView);
    }
  }

  public static abstract class Ui extends ExplainActionBase {
    protected Ui(boolean run) {
      super(run);
    }

    public static class Plan extends ExplainActionBase.Ui {
      public Plan() {
        super(false);
      }
    }

    public static class Analyse extends ExplainActionBase.Ui {
      public Analyse() {
        super(true);
      }
    }

    @Override
    protected boolean isSupported(AnActionEvent e) {
      JdbcConsole console = getConsole(e);
      ExplainPlanProvider provider = console != null ? getDefaultProvider(console.getDataSource()) : null;
      // Unlike Raw, which checks isRawSupported, this checks whether the provider can build a
      // parsed plan.
      return provider != null && provider.isSupported(console.getDataSource().getVersion(), myRun);
    }

    @Override
    protected void explainStatement(@NotNull ExplainPlanProvider provider, @NotNull JdbcConsole console, @NotNull String statement) {
      // The callback moves to the UI thread through invokeLaterIfNeeded and shows a model carrying
      // the plan tree, with false in the raw-grid position.
      DataRequest.RawRequest request = provider.createExplainRequest(
        console, plan -> DbImplUtilCore.invokeLaterIfNeeded((() -> console.showPlan(new ExplainPlanModel(statement, myRun, plan, false)))),
        console.getDataSource(), statement, myRun
      );
      // A null request means the provider produced nothing to send, so the statement is skipped
      // silently.
      if (request == null) return;

      console.getMessageBus().getDataProducer().processRequest(request);
    }
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // Unsupported consoles or data sources hide the action entirely instead of only disabling it.
    if (!isSupported(e)) {
      e.getPresentation().setEnabledAndVisible(false);
      return;
    }

    super.update(e);
    DbeTierUtil.adjustPaidTier(e);
  }

  protected abstract boolean isSupported(AnActionEvent e);

  @Override
  protected void invokeImpl(@Nullable JdbcConsole console, @NotNull ScriptModel<?> scriptModel, @NotNull JdbcConsoleProvider.Info info) {
    if (console == null) return;
    ExplainPlanProvider provider = getDefaultProvider(console.getDataSource());
    if (provider == null) return;

    // The provider may rewrite the model before the console's pre-execution check; a false result
    // from beforeExecuteQueries cancels the whole run.
    scriptModel = provider.adjustModel(scriptModel);
    if (!console.beforeExecuteQueries(scriptModel)) return;

    try {
      for (ScriptModel.StatementIt<?> it : scriptModel.statements()) {
        try {
          // A TranslateException affects only this statement: a hint is shown in the editor and
          // the loop goes on to the next statement.
          String query = it.consoleQuery(console.getPStorage(), alwaysFalse());
          explainStatement(provider, console, query);
        }
        catch (TranslateException e) {
          //noinspection DialogTitleCapitalization
          ApplicationManager.getApplication().invokeLater(() -> HintManager.getInstance().showErrorHint(info.editor, e.getMessage()));
        }
      }
    }
    catch (IllegalArgumentException e) {
      // Exceptions whose message mentions @NotNull are rethrown; other IllegalArgumentExceptions
      // and UnsupportedOperationExceptions end the loop and are shown as an error dialog titled
      // with the action's text.
      if (e.getMessage().contains("@NotNull")) {
        throw e;
      }
      Messages.showErrorDialog(console.getProject(), e.getMessage(), getTemplatePresentation().getText());
    }
    catch (UnsupportedOperationException e) {
      Messages.showErrorDialog(console.getProject(), e.getMessage(), getTemplatePresentation().getText());
    }
  }

  protected abstract void explainStatement(@NotNull ExplainPlanProvider provider, @NotNull JdbcConsole console, @NotNull String statement);

  public static class ShowMissingExplainTab extends DumbAwareAction {

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      // Update runs on a background thread.
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      if (!e.isFromActionToolbar()) {
        e.getPresentation().setEnabledAndVisible(false);
      }
      ExplainPlanModel result = getCurrentResult(e);
      e.getPresentation().setVisible(result != null);
      e.getPresentation().setEnabled(canRun(e));
      // When the current result has no tree the action offers to show the tree; otherwise it
      // offers the raw output.
      if (result != null && result.getTree() == null) {
        e.getPresentation().setText(DatabaseBundle.message("action.Console.Jdbc.ExplainPlan.New.Raw.showTree.text"));
      }
      else {
        e.getPresentation().setText(DatabaseBundle.message("action.Console.Jdbc.ExplainPlan.New.Raw.text"));
      }

      DbeTierUtil.adjustPaidTier(e);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      JdbcConsole console = JdbcConsole.findConsole(e);
      if (console == null) return;
      ExplainPlanProvider provider = getDefaultProvider(console.getDataSource());
      if (provider == null) return;
      PlanView view = PlanView.getPlanView(e.getDataContext());
      if (view == null) return;
      ExplainPlanModel result = view.getCurrentResult();
      if (result == null || isEmptyOrSpaces(result.getStatement())) return;

      // No tree yet: request a parsed plan and replace the view's result, copying hasRawGrid
      // before the asynchronous callback so the existing raw grid stays marked.
      if (result.getTree() == null) {
        boolean hadRawGrid = result.hasRawGrid();
        DataRequest.RawRequest request = provider.createExplainRequest(
          console, plan -> DbImplUtilCore.invokeLaterIfNeeded((() -> view.setResult(new ExplainPlanModel(result.getStatement(), result.isActual(), plan, hadRawGrid)))),
          console.getDataSource(), result.getStatement(), result.isActual());
        if (request == null) return;
        console.getMessageBus().getDataProducer().processRequest(request);
      } else {
        // Tree present but no raw grid: run raw explain into this view, keeping the tree. When
        // both are present nothing happens.
        if (!result.hasRawGrid()) {
          Raw.runRaw(provider, console, result, view);
        }
      }
    }

    /**
     * Mirrors the branches of actionPerformed, so the action is enabled only when the branch it
     * would take is supported for the data source version and actual flag.
     */
    private static boolean canRun(@NotNull AnActionEvent e) {
      JdbcConsole console = JdbcConsole.findConsole(e);
      if (console == null) return false;
      ExplainPlanProvider provider = getDefaultProvider(console.getDataSource());
      if (provider == null) return false;
      ExplainPlanModel result = getCurrentResult(e);
      if (result == null || isEmptyOrSpaces(result.getStatement())) return false;

      Version version = console.getDataSource().getVersion();
      if (result.getTree() == null) {
        return provider.isSupported(version, result.isActual());
      }
      if (!result.hasRawGrid()) {
        return provider.isRawSupported(version, result.isActual());
      }
      else return false;
    }

    private static @Nullable ExplainPlanModel getCurrentResult(@NotNull AnActionEvent e) {
      PlanView planView = PlanView.getPlanView(e.getDataContext());
      return planView != null ? planView.getCurrentResult() : null;
    }
  }
}
