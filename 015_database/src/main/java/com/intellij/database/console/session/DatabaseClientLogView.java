/*
 * Provides a log view for a database session client tied to a file. It keeps a list of grid
 * hook-ups so they can be moved to a new session when the target changes, and it counts as empty
 * only when there are no hook-ups, no console text and no plan tabs. The constructor gives the
 * parent a controller whose node selection may first pull the node into its own tab, depending on
 * a setting. Result placement, UI collection and embedded-result collection all walk one ordered
 * list of routers: plan, in-editor, then default.
 */
package com.intellij.database.console.session;

import com.intellij.database.DataBus;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.console.DatabaseServiceViewContributor;
import com.intellij.database.console.client.DatabaseSessionClientWithFile;
import com.intellij.database.dataSource.DatabaseConnectionPoint;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.ConsoleGridDataHookUp;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.GridDataRequest;
import com.intellij.database.run.ConsoleDataRequest;
import com.intellij.database.run.ScriptingClientDataConsumer;
import com.intellij.database.run.session.LogView;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.execution.console.LanguageConsoleView;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.execution.ui.layout.impl.RunnerLayoutUiImpl;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.content.Content;
import com.intellij.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;

public class DatabaseClientLogView extends DatabaseLogView<DatabaseSessionClientWithFile> implements DatabaseClientLogViewBase<DatabaseSessionClientWithFile> {
  /**
   * Each hook-up stays in this list until its parent disposable is disposed, and setTarget moves
   * every listed hook-up to the new session.
   */
  private final List<@NotNull ConsoleGridDataHookUp> myHookUps = new ArrayList<>();
  /**
   * The chooser's in-editor and default routers share one default results place, which is built
   * over this view.
   */
  private final DatabaseChooser myChooser = new DatabaseChooser(this);

  public DatabaseClientLogView(@NotNull LanguageConsoleView consoleView,
                               @NotNull DatabaseSessionClientWithFile session) {
    super(consoleView, session, new ClientLogViewController(session), getPlaceholder(session));
    // Tab labels are turned on only when the UI is the concrete layout implementation; any other
    // RunnerLayoutUi is left unchanged.
    if (getUi() instanceof RunnerLayoutUiImpl) {
      ((RunnerLayoutUiImpl)getUi()).getLayout().setTabLabelsHidden(false);
    }
  }

  public @NotNull ScriptingClientDataConsumer.ResultsPlaceChooser getResultsPlaceChooser() {
    return myChooser;
  }

  @Override
  public boolean isEmpty() {
    // The view is non-empty as soon as any one of these holds: a hook-up is registered, the
    // console history document has text, or a content tab carries the plan view key.
    return myHookUps.isEmpty() && getConsoleView().getHistoryViewer().getDocument().getTextLength() == 0 && !hasPlanContent();
  }

  private boolean hasPlanContent() {
    for (Content content : getUi().getContents()) {
      // Plan tabs are recognised by the key stored on the content, not by their title.
      if (PlanTabController.PLAN_VIEW_KEY.get(content) != null) return true;
    }
    return false;
  }

  @Override
  protected @NotNull LocalDataSource getDataSource() {
    // The data source is looked up through the current target on each call, so it follows whatever
    // session setTarget last installed.
    return getTarget().getSession().getTarget().getDataSource();
  }

  @Override
  public void registerHookUp(@NotNull Disposable parent, @NotNull ConsoleGridDataHookUp hookUp) {
    myHookUps.add(hookUp);
    // Because removal is tied to the parent's disposal, the list holds only hook-ups whose owner
    // has not been disposed.
    Disposer.register(parent, () -> myHookUps.remove(hookUp));
  }

  @Override
  public void setTarget(@NotNull DatabaseSessionClientWithFile session, @NotNull DataBus.Consuming dataBus) {
    // The finally block makes super.setTarget run even if moving a hook-up throws, so the view's
    // target is still updated.
    try {
      if (myHookUps != null) { // in case it's called from super constructor
        for (ConsoleGridDataHookUp hookUp : myHookUps) {
          hookUp.setParent(session);
          hookUp.setSession(session.getSession());
        }
      }
    }
    finally {
      super.setTarget(session, dataBus);
    }
  }

  @Override
  public void setConsoleTitle(@NotNull @NlsContexts.TabTitle String title) {
    getConsoleView().setTitle(title);
  }

  @Override
  public boolean isValid() {
    // The view also becomes invalid once the client's virtual file reports itself invalid.
    return super.isValid() && getTarget().getVirtualFile().isValid();
  }

  private static @NotNull @NlsContexts.StatusText String getPlaceholder(@NotNull DatabaseSessionClientWithFile file) {
    // The placeholder is the bundle's output title built with the department's common name
    // capitalised; for example, "postgres" becomes "Postgres".
    return DatabaseBundle.message("jdbc.console.tab.title.output", StringUtil.capitalize(file.getDepartment().getCommonName()));
  }

  private static class ClientLogViewController extends DatabaseServiceViewController<DatabaseSessionClientWithFile, DatabaseClientLogView> {
    ClientLogViewController(@NotNull DatabaseSessionClientWithFile session) { super(session); }

    @Override
    protected @NotNull Promise<Void> selectNode(@NotNull Project project,
                                                @NotNull DatabaseSessionClientWithFile handle,
                                                boolean select,
                                                boolean activate,
                                                LogView.@Nullable OutputType outputType) {
      // When output is set to show in its own tab, the node is extracted first, so the selection
      // that follows targets the extracted node.
      if (DatabaseSettings.getSettings().showOutputInTab) {
        DatabaseServiceViewContributor.extractNode(project, handle);
      }
      return DatabaseServiceViewContributor.selectNode(project, handle, select, activate, outputType);
    }
  }

  private static class DatabaseChooser implements ScriptingClientDataConsumer.ResultsPlaceChooser {
    private final LogView<?> myView;
    private final List<ConsoleResultsRouter> myRouters;

    DatabaseChooser(@NotNull DatabaseClientLogView view) {
      myView = view;
      ScriptingClientDataConsumer.ResultsPlace defaultPlace = new ScriptingClientDataConsumer.LogViewResultsPlace(view);
      // Order matters: getResultsPlace returns the first non-null place, so the plan router is
      // asked first, then the in-editor router, then the default router.
      myRouters = List.of(
        new PlanResultsRouter(view),
        new InEditorResultsRouter(defaultPlace),
        new DefaultResultsRouter(defaultPlace)
      );
    }

    @Override
    public void requestStarted(@NotNull GridDataRequest.Context context) {
      // Contexts that are not DataRequest contexts are dropped here, so routers only ever receive
      // DataRequest contexts.
      DataRequest.Context c = ObjectUtils.tryCast(context, DataRequest.Context.class);
      if (c == null) return;

      for (ConsoleResultsRouter router : myRouters) {
        // Every router is notified, not only the one that will later place the results.
        router.requestStarted(c);
      }
    }

    @Override
    public void requestFinished(@NotNull GridDataRequest.Context context) {
      DataRequest.Context c = ObjectUtils.tryCast(context, DataRequest.Context.class);
      if (c == null) return;

      for (ConsoleResultsRouter router : myRouters) {
        router.requestFinished(c);
      }
    }

    @Override
    public @NotNull ScriptingClientDataConsumer.ResultsPlace getResultsPlace(ConsoleDataRequest.@Nullable ResultSetSubQuery resultSetQuery) {
      for (ConsoleResultsRouter router : myRouters) {
        ScriptingClientDataConsumer.ResultsPlace place = router.placeFor(resultSetQuery);
        if (place != null) return place;
      }
      // This line is reached only if no router in the list returned a place.
      throw new IllegalStateException("DefaultResultsRouter must always provide a place");
    }

    @Override
    public @NotNull Collection<RunnerLayoutUi> getAllUis() {
      List<RunnerLayoutUi> uis = new ArrayList<>();
      // The view's own UI comes first, followed by each router's UIs in router order; duplicates
      // are not removed.
      uis.add(myView.getUi());

      for (ConsoleResultsRouter router : myRouters) {
        uis.addAll(router.getUis());
      }
      return uis;
    }

    @Override
    public @NotNull Collection<? extends DatabaseInEditorResults.Result> getEmbeddedResults(@NotNull Editor editor) {
      var results = new ArrayList<DatabaseInEditorResults.Result>();

      // Embedded results from all routers are joined in router order, and an editor with no
      // results gives an empty list.
      for (ConsoleResultsRouter router : myRouters) {
        var routerResults = router.getEmbeddedResults(editor);
        results.addAll(routerResults);
      }

      return results;
    }
  }
}
