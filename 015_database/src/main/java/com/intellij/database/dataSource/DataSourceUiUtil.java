/*
 * Static helpers behind the database tool UI: editing data sources and drivers through the config
 * editor, running progress tasks, a popup that edits a data source's schema mapping, creating data
 * sources from files, applying error fixes, and a drop target that regroups data source nodes. The
 * navigate and modify helpers work in two steps: first navigate the editor to an item, then, once
 * navigation is done, change a copy of the configurable's temporary state and reset the
 * configurable with it. The popup's key handler, listener and close runnable share an editor and
 * two Ref holders, and on close they persist mapping changes and introspect only newly added
 * scope.
 */
package com.intellij.database.dataSource;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.Dbms;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.access.DatabaseCredentialsUi;
import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.database.connectivity.dataSource.BasicDataSourceManager;
import com.intellij.database.introspection.IntrospectionTask;
import com.intellij.database.introspection.IntrospectionTasks;
import com.intellij.database.introspection.RunIntrospection;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.statistic.DatabaseAndSchemaSelectionCollector;
import com.intellij.database.util.DataSourceUtil;
import com.intellij.database.util.DataSourceUtilCore;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbUtil;
import com.intellij.database.util.LoaderContext;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.TreePattern;
import com.intellij.database.util.TreePatternUtils;
import com.intellij.database.view.DataSourceNode;
import com.intellij.database.view.DatabaseView;
import com.intellij.database.view.DbNavigationUtils;
import com.intellij.database.view.ui.DataSourceManagerDialog;
import com.intellij.database.view.ui.DatabaseConfigEditor;
import com.intellij.database.view.ui.DatabaseDriverConfigurable;
import com.intellij.ide.dnd.DnDEvent;
import com.intellij.ide.dnd.DnDEventImpl;
import com.intellij.ide.dnd.DnDTarget;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.help.HelpManager;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.progress.impl.CoreProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.popup.AbstractPopup;
import com.intellij.util.Consumer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.update.Activatable;
import com.intellij.util.ui.update.UiNotifyConnector;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

/**
 * Holds only static members plus one nested drop target class; the private constructor blocks
 * instantiation.
 */
public final class DataSourceUiUtil {
  /**
   * The modifier runs only after navigation completes, and it is skipped when the editor has no
   * DataSourceConfigurable for this data source.
   */
  public static ActionCallback navigate(@NotNull DatabaseConfigEditor editor, @NotNull LocalDataSource dataSource, @NotNull Consumer<? super DataSourceConfigurable> modifier) {
    return editor.navigateTo(dataSource, false).doWhenDone(() -> {
      DataSourceConfigurable configurable = editor.getConfigurable(dataSource, false, DataSourceConfigurable.class);
      if (configurable == null) return;
      modifier.consume(configurable);
    });
  }

  /**
   * Edits go to the editor's temporary copy of the data source through the configurable, not to
   * the dataSource argument itself.
   */
  public static ActionCallback modify(@NotNull DatabaseConfigEditor editor, @NotNull LocalDataSource dataSource, @NotNull Consumer<? super LocalDataSource> modifier) {
    return navigate(editor, dataSource, configurable -> {
      modify(configurable, modifier);
    });
  }

  public static void modify(DataSourceConfigurable configurable, @NotNull Consumer<? super LocalDataSource> modifier) {
    // The modifier receives a copy, so the configurable's current temp state is not touched until
    // reset loads the edited copy back into it.
    LocalDataSource ds = configurable.getTempDataSource().copy(true);
    modifier.consume(ds);
    configurable.reset(ds, false);
  }

  /**
   * Driver counterpart of the data source navigate: the modifier runs after navigation and is
   * skipped when no DatabaseDriverConfigurable exists.
   */
  public static ActionCallback navigate(@NotNull DatabaseConfigEditor editor, @NotNull DatabaseDriver driver, @NotNull Consumer<? super DatabaseDriverConfigurable> modifier) {
    return editor.navigateTo(driver, false).doWhenDone(() -> {
      DatabaseDriverConfigurable configurable = editor.getConfigurable(driver, false, DatabaseDriverConfigurable.class);
      if (configurable == null) return;
      modifier.consume(configurable);
    });
  }

  /**
   * Unlike the data source overload, the modifier comes first here; the edit goes to a copy of the
   * temp driver, which reset then loads.
   */
  public static void modify(@NotNull Consumer<? super DatabaseDriverImpl> modifier, DatabaseDriverConfigurable configurable) {
    DatabaseDriverImpl dr = configurable.getTempDriver().copy(null, true);
    modifier.consume(dr);
    configurable.reset(dr);
  }

  private DataSourceUiUtil() {}

  @NotNull
  public static LoaderContext preparePathBasedLoaderContext(@NotNull Project project, @NotNull DatabaseConnectionPoint connectionPoint, @Nullable ObjectPath path) {
    // The task is limited to the given path, and the resulting context is bound to the connection
    // point's own data source.
    IntrospectionTask task = DataSourceFun.preparePathBasedIntrospectionTask(connectionPoint, path);
    LocalDataSource dataSource = connectionPoint.getDataSource();
    LoaderContext context = LoaderContext.selectTask(project, dataSource, task);
    return context;
  }

  /**
   * The task gets its own backgroundable indicator but runs with the caller's modality state. The
   * cast assumes the progress manager is a CoreProgressManager.
   */
  public static void runAsyncWithCorrectModality(@NotNull Task.Backgroundable task) {
    ((CoreProgressManager)ProgressManager.getInstance()).runProcessWithProgressAsynchronously(task, new BackgroundableProcessIndicator(task), null, ModalityState.current());
  }

  public static void runSynchronously(@NotNull Task task) {
    // Reusing the thread's current indicator lets an outer cancellation reach the task; without
    // one, an EmptyProgressIndicator stands in.
    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
    if (indicator == null) indicator = new EmptyProgressIndicator();

    try {
      task.run(indicator);
    }
    catch (ProcessCanceledException e) {
      // A cancellation whose indicator is cancelled ends quietly after onCancel; a
      // ProcessCanceledException without a cancelled indicator still calls onCancel but is
      // rethrown.
      if (indicator.isCanceled()) {
        task.onCancel();
        return;
      }
      task.onCancel();
      throw e;
    }
    catch (Throwable e) {
      // For any other throwable, the callback is picked by the indicator state alone, and then the
      // throwable is rethrown.
      if (indicator.isCanceled()) task.onCancel();
      else task.onSuccess();
      throw e;
    }
    // On normal completion, a cancelled indicator still routes to onCancel instead of onSuccess.
    if (indicator.isCanceled()) task.onCancel();
    else task.onSuccess();
  }

  @NotNull
  public static JBPopup buildHiddenNamespacesPopup(@NotNull Project project,
                                                   @NotNull LocalDataSource dataSource,
                                                   @Nullable BasicElement selection) {
    // The anonymous editor is bound to the given data source and its Dbms instead of to a config
    // editor's temp copy.
    DataSourceScopeEditor editor = new DataSourceScopeEditor(project) {
      @Override
      protected LocalDataSource getDataSource(boolean withCredentials) {
        return dataSource;
      }

      @Override
      protected @NotNull Dbms getDbms() {
        Dbms dbms = dataSource.getDbms();
        return dbms;
      }

      @Override
      public @NotNull DataSourceSchemaMapping getSchemaMapping() {
        // The tree's current state is written into the mapping's introspection scope before the
        // mapping is returned, so the close runnable sees the user's edits.
        TreePattern scope = getEditorState();
        mySchemaMapping.setIntrospectionScope(scope);
        DataSourceSchemaMapping mySchemaMapping = this.mySchemaMapping;
        return mySchemaMapping;
      }
    };
    // tryCast passes null when the model is not a BasicModel.
    editor.setInitialModel(dataSource, ObjectUtils.tryCast(dataSource.getModel(), BasicModel.class));
    TreePattern pattern = dataSource.getIntrospectionScope();
    // The same scope is passed for both arguments, so the editor starts with no difference between
    // them.
    editor.setScopes(pattern, pattern);
    editor.setFakeCurrentSchema(dataSource.getFakeCurrentSchema());
    editor.setSchemaMapping(dataSource.getSchemaMapping());
    editor.select(selection);

    // The Refs are needed because the key handler and listener are built before the popup exists;
    // notApply stays null unless Escape sets it.
    Ref<Boolean> notApply = Ref.create();
    Ref<JBPopup> popupRef = Ref.create();
    JBPopup popup = JBPopupFactory.getInstance()
      .createComponentPopupBuilder(editor.getComponent(), editor.getTree())
      .setMovable(true)
      .setResizable(true)
      .setRequestFocus(true)
      .setMinSize(JBUI.size(250))
      .setDimensionServiceKey(project, "HiddenNamespacesPopup", false)
      .setAdText(DatabaseBundle.message("manage.data.sources.ad"))
      .setKeyEventHandler(event -> {
        // While a tree cell is being edited, keys are left to the editor.
        if (editor.getTree().isEditing()) return false;

        if (event.getID() == KeyEvent.KEY_PRESSED) {
          // Enter closes with OK. Escape cancels and blocks applying, but only when no speed
          // search is active, so the first Escape goes to speed search.
          if (event.getKeyCode() == KeyEvent.VK_ENTER) {
            popupRef.get().closeOk(event);
            return true;
          } else if (event.getKeyCode() == KeyEvent.VK_ESCAPE && !editor.hasSpeedSearchActive()) {
            notApply.set(true);
            popupRef.get().cancel();
            return true;
          }
        }
        return false;
      })
      .addListener(new JBPopupListener() {
        @Override
        public void beforeShown(@NotNull LightweightWindowEvent event) {
          ((AbstractPopup)popupRef.get()).setShowHints(true);
        }
      })
      .createPopup();
    popupRef.set(popup);
    // Runs on every close; any close not flagged by the Escape handler applies the edits.
    popup.setFinalRunnable(() -> {
      if (notApply.get() == Boolean.TRUE) return;
      Couple<String> fcs = editor.getFakeCurrentSchema();
      DataSourceSchemaMapping mapping = editor.getSchemaMapping();
      // Nothing is stored or introspected when both the fake current schema and the mapping equal
      // the data source's current values.
      if (Comparing.equal(fcs, dataSource.getFakeCurrentSchema()) && Comparing.equal(mapping, dataSource.getSchemaMapping())) return;
      // The old scope is read before the setters because getIntrospectionScope is read again after
      // them to get the new scope.
      @NotNull TreePattern oldScope = dataSource.getIntrospectionScope();
      dataSource.setFakeCurrentSchema(fcs);
      dataSource.setSchemaMapping(mapping);
      // The data source is persisted before the mappings are applied and the new scope is read.
      DataSourceStorage.getProjectStorage(project).updateDataSource(dataSource);
      DataSourceUtil.applyMappings(project, dataSource);
      @NotNull TreePattern newScope = dataSource.getIntrospectionScope();
      DatabaseAndSchemaSelectionCollector.record(dataSource, oldScope, newScope);
      // Only the added part of the scope is introspected, and nothing runs when the task is null.
      IntrospectionTask introspectionTask = prepareScopeIntrospectionTask(dataSource.getUniqueId(), oldScope, newScope);
      if (introspectionTask != null) RunIntrospection.runAsyncIntrospection(project, dataSource, introspectionTask);
    });
    // Once fires only on the first showing, so an empty editor triggers introspection at most once
    // per popup.
    UiNotifyConnector.Once.installOn(editor.getComponent(), new Activatable() {
      @Override
      public void showNotify() {
        editor.introspectIfEmpty();
      }
    });
    return popup;
  }

  @Nullable
  public static IntrospectionTask prepareScopeIntrospectionTask(@NotNull String dataSourceUniqueId,
                                                                @NotNull TreePattern oldScope, @NotNull TreePattern newScope) {
    // When minus leaves nothing of newScope beyond oldScope, null is returned and callers skip
    // introspection.
    TreePattern diff = TreePatternUtils.minus(newScope, oldScope);
    return diff.isNotEmpty() ? IntrospectionTasks.prepareScopeTask(dataSourceUniqueId, diff) : null;
  }

  public static boolean createDataSourceFromFiles(@NotNull Project project, @NotNull List<VirtualFile> files) {
    // The working copy lets files be removed as they are matched without changing the caller's
    // list.
    List<VirtualFile> extraFiles = new ArrayList<>(files);
    Set<DbDataSource> dataSources = new LinkedHashSet<>();
    for (Iterator<VirtualFile> it = extraFiles.iterator(); it.hasNext(); ) {
      VirtualFile file = it.next();
      DbDataSource dataSource = DbImplUtil.findDataSourceByFile(project, file);
      if (dataSource != null) {
        dataSources.add(dataSource);
        it.remove();
      }
    }
    // Records how many data sources already existed, so any growth after the dialog can be
    // detected.
    int existingSize = dataSources.size();
    DbPsiFacade facade = DbPsiFacade.getInstance(project);

    if (!extraFiles.isEmpty()) {
      // One credentials instance is shared by every BasicDataSourceManager and the dialog that
      // follows; other manager types are ignored.
      DatabaseCredentials credentials = DatabaseCredentialsUi.newUIInstance();
      List<DasDataSource> fromManagers = new ArrayList<>();
      for (DataSourceManager<?> manager : DataSourceManager.getManagers(project)) {
        if (manager instanceof BasicDataSourceManager) {
          fromManagers.addAll(((BasicDataSourceManager<?>)manager).createDataSourceByFiles(credentials, extraFiles));
        }
      }
      // Proposals whose unique id is already known to the facade are dropped, so only new data
      // sources reach the dialog.
      List<DasDataSource> newDs = ContainerUtil.filter(fromManagers, ds -> facade.findDataSource(ds.getUniqueId()) == null);
      if (!newDs.isEmpty()) {
        List<DbDataSource> created = DataSourceManagerDialog.showDialog(facade, newDs, credentials);
        dataSources.addAll(created);
      }
      // Each proposed id is looked up again, so proposals the facade now knows are included even
      // if the dialog did not return them; the set drops duplicates.
      for (DasDataSource ds : newDs) {
        ContainerUtil.addIfNotNull(dataSources, facade.findDataSource(ds.getUniqueId()));
      }
    }

    if (!dataSources.isEmpty()) {
      // For example, 2 existing plus 1 created gives 3, which differs from 2, so selection waits
      // for a facade update; with no growth it proceeds at once.
      Promise<?> prepare = existingSize != dataSources.size() ? DataSourceUtilCore.promiseFacadeUpdate(facade, null) : Promises.resolvedPromise();
      prepare
        .thenAsync(o -> DatabaseView.select(project, dataSources, true))
        .onProcessed(o -> {
          // Navigation to the first data source's file runs after selection whether it succeeded
          // or failed, and it is deferred to the event thread.
          ApplicationManager.getApplication().invokeLater(() -> {
            DbNavigationUtils.navigateToDataSourceFile(ContainerUtil.getFirstItem(dataSources), true);
          });
        });
      // Returns true when at least one data source was found or created, and false when there is
      // nothing to select.
      return true;
    }
    return false;
  }

  public static DatabaseDriver createDefaultDatabaseDriver(@NotNull Collection<? extends DatabaseDriver> existing) {
    // Names are gathered case-insensitively, so an existing "user driver" also counts as taken
    // when the unique name is generated.
    Set<String> names = JBIterable.from(existing)
      .map(driver -> driver.getName()).addAllTo(CollectionFactory.createCaseInsensitiveStringSet());
    return DatabaseDriverManager.getInstance().createDriver(DbUtil.generateUniqueName("User Driver", names), "java.sql.Driver", null);
  }

  public static void applyFix(@NotNull Project project, @NotNull ErrorInfo.Fix fix, @Nullable DatabaseConfigEditor editor) {
    // The editor may be null, and the single-context overload then falls back to a dialog.
    DataContext context = SimpleDataContext.builder()
      .add(CommonDataKeys.PROJECT, project)
      .add(DatabaseConfigEditor.CONFIG_EDITOR, editor)
      .build();
    applyFix(fix, context);
  }

  public static void applyFix(@NotNull ErrorInfo.Fix fix, @NotNull DataContext context) {
    Project project = CommonDataKeys.PROJECT.getData(context);
    // Without a project in the context, the fix is not applied.
    if (project == null) return;
    DatabaseConfigEditor editor = DatabaseConfigEditor.CONFIG_EDITOR.getData(context);
    // Silent fixes, or contexts that already have an editor, apply directly. Otherwise the manager
    // dialog opens, and the fix runs with the dialog's editor layered over the original context.
    if (fix.isSilent() || editor != null) {
      fix.apply(context);
    }
    else {
      DbPsiFacade facade = DbPsiFacade.getInstance(project);
      DataSourceManagerDialog.showDialog(facade, null, null, e -> {
        DataContext newContext = SimpleDataContext.builder()
          .setParent(context)
          .add(DatabaseConfigEditor.CONFIG_EDITOR, e)
          .build();
        fix.apply(newContext);
      });
    }
  }

  public static void showTroubleshooting() {
    // Opens the help topic for connection problems.
    HelpManager.getInstance().invokeHelp("Connectivity_problems");
  }

  @Deprecated(forRemoval = true)
  public static <K, V> V putOrRemove(Map<K, V> m, K k, V v) {
    // Only delegates to DbImplUtilCore.putOrRemove.
    return DbImplUtilCore.putOrRemove(m, k, v);
  }

  /**
   * Drop target that moves dragged data source nodes into the named group and then refreshes the
   * view with them selected.
   */
  public static class DbGroupDropTarget implements DnDTarget {
    private final String myGroupName;
    private final Project myProject;

    public DbGroupDropTarget(@NotNull String groupName, @NotNull Project project) {
      myGroupName = groupName;
      myProject = project;
    }

    @Override
    public void drop(DnDEvent event) {
      // The payload is read into a list once, because it is used both for regrouping and for the
      // refresh.
      List<DataSourceNode> dsns = getDataSources(event).toList();
      for (DataSourceNode dsn : dsns) {
        setDataSourceGroupName(dsn, myGroupName);
      }
      DatabaseView.refreshViewAndSelect(myProject, dsns);
    }

    private void setDataSourceGroupName(@NotNull DataSourceNode dsn, @NotNull String groupName) {
      // Nodes whose data source has no manager keep their group but are still passed to the
      // refresh.
      DataSourceManager<RawDataSource> dataSourceManager = DataSourceManager.byDataSource(myProject, dsn.dataSource);
      if (dataSourceManager == null) return;
      dataSourceManager.setGroupName(dsn.dataSource, groupName);
    }

    @Override
    public boolean update(DnDEvent event) {
      // Accepts the drag only when the payload holds at least one DataSourceNode.
      return getDataSources(event).isNotEmpty();
    }

    private static @NotNull JBIterable<DataSourceNode> getDataSources(DnDEvent event) {
      try {
        // Only an Object[] payload is used, and elements that are not DataSourceNode are filtered
        // out; any other payload gives an empty result.
        Object data = event.getTransferData(DnDEventImpl.ourDataFlavor);
        if (data instanceof Object[]) {
          return JBIterable.of((Object[])data).filter(DataSourceNode.class);
        }
      }
      catch (IOException | UnsupportedFlavorException ignore) {
        // no transferable nodes, fall through to the empty result
      }
      return JBIterable.empty();
    }
  }
}
