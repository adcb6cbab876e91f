/*
 * Shows the modal data sources and drivers editor and reports which data sources were added while
 * it was open. A caller's selection (a driver, data source, cloud connection, or an iterable of
 * these) is sorted into a DataSourceSettings as new drivers, data sources and connection data
 * before the dialog is built. After the dialog closes, the facade's data sources are compared with
 * a snapshot taken beforehand, and follow-up actions run for the additions. A second entry point
 * seeds the settings from a DataSourceRegistry: it adds unknown entries and updates the URL of
 * imported data sources that have the same name. MyConfigurable wraps the DatabaseConfigEditorImpl
 * the dialog shows, and DataSourceConfigurationException lets a validation error show its own
 * dialog and optionally close this one.
 */
package com.intellij.database.view.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.access.DatabaseCredentialsUi;
import com.intellij.database.autoconfig.DataSourceConfigUtil;
import com.intellij.database.autoconfig.DataSourceRegistry;
import com.intellij.database.cloud.explorer.CloudConnectionData;
import com.intellij.database.cloud.explorer.CloudConnectionDataStorage;
import com.intellij.database.dataSource.DataSourceConfigurable;
import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.dataSource.DatabaseAuthProvider;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverImpl;
import com.intellij.database.dataSource.DatabaseDriverManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.LocalDataSourceManager;
import com.intellij.database.editor.DatabaseEditorHelper;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.psi.DbPsiFacadeImpl;
import com.intellij.database.schemaEditor.DbEditorModality;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.view.DatabaseView;
import com.intellij.database.view.ui.DatabaseConfigEditorImpl.DataSourceSettings;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditorConfigurable;
import com.intellij.openapi.options.ex.SingleConfigurableEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.ExpirableRunnable;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.util.Consumer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.swing.JComponent;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * Single-configurable dialog; its size and position are stored under the key returned by
 * getDimensionServiceKey.
 */
@ApiStatus.Internal
public final class DataSourceManagerDialog extends SingleConfigurableEditor {
  @VisibleForTesting
  public DataSourceManagerDialog(@NotNull DbPsiFacade facade, @NotNull DataSourceSettings settings) {
    // The settings object passed here is the same one the static entry points keep and read after
    // the dialog closes.
    super(facade.getProject(), new MyConfigurable(settings));
    setTitle(DatabaseBundle.message("dialog.title.data.sources.drivers"));
  }

  @Override
  protected void init(@NotNull Configurable configurable) {
    // Runs the base initialization, where the configurable's UI is built, inside
    // DbEditorModality.withDialogModality for this dialog; the lambda returns null only because
    // the wrapper takes a value-returning callback.
    DbEditorModality.withDialogModality(this, () -> {
      super.init(configurable);
      return null;
    });
  }

  @Override
  protected boolean processException(ConfigurationException configurationException, boolean isOkAction) {
    // Reports a DataSourceConfigurationException as handled by returning true, so its own dialog
    // replaces the default error report; any other exception returns false.
    if (configurationException instanceof DataSourceConfigurationException) {
      DataSourceConfigurationException myException = (DataSourceConfigurationException)configurationException;
      // showDialog() is evaluated first, so the exception's dialog appears on Apply as well as OK,
      // but the manager closes with OK_EXIT_CODE only when the action returns true and the OK
      // button triggered it.
      if (myException.showDialog() && isOkAction) close(OK_EXIT_CODE);
      return true;
    }
    return false;
  }

  @Override
  protected @NotNull DialogStyle getStyle() {
    return DialogStyle.COMPACT;
  }

  public static @NotNull List<DbDataSource> showDialog(@NotNull Project project,
                                                       @Nullable Object selection,
                                                       @Nullable DatabaseCredentials srcCredentials) {
    return showDialog(DbPsiFacade.getInstance(project), selection, srcCredentials);
  }

  public static @NotNull List<DbDataSource> showDialog(@NotNull DbPsiFacade facade,
                                                       @Nullable Object selection,
                                                       @Nullable DatabaseCredentials srcCredentials) {
    return showDialog(facade, selection, srcCredentials, null);
  }

  public static @NotNull List<DbDataSource> showDialog(@NotNull DbPsiFacade facade,
                                                       @Nullable Object selection,
                                                       @Nullable DatabaseCredentials srcCredentials,
                                                       @Nullable Consumer<? super DatabaseConfigEditor> setUp) {
    return showDialog(facade, selection, srcCredentials, setUp, null);
  }

  public static @NotNull List<DbDataSource> showDialog(@NotNull DbPsiFacade facade,
                                                       @Nullable Object selection,
                                                       @Nullable DatabaseCredentials srcCredentials,
                                                       @Nullable Consumer<? super DatabaseConfigEditor> setUp,
                                                       @Nullable Runnable onFinish) {
    // The post-close actions receive exactly the list that is returned, so console files and view
    // selection cover only data sources added during this dialog.
    List<DbDataSource> result = showManagerDialog(facade, selection, srcCredentials, setUp);
    runPostCloseActions(facade, result, onFinish);
    return result;
  }

  @ApiStatus.Internal
  public static @NotNull List<DbDataSource> showManagerDialog(@NotNull DbPsiFacade facade,
                                                              @Nullable Object selection,
                                                              @Nullable DatabaseCredentials srcCredentials,
                                                              @Nullable Consumer<? super DatabaseConfigEditor> setUp) {
    // A fresh UI credentials instance belongs to this dialog; srcCredentials are copied into it
    // below rather than edited directly.
    DatabaseCredentials credentials = DatabaseCredentialsUi.newUIInstance();
    DataSourceSettings settings = new DataSourceSettings(facade, credentials);
    // An Iterable is expanded element by element, and any other object is wrapped on its own; the
    // first element becomes the initial selection, so for [driver, dataSource] the driver is
    // selected.
    JBIterable<?> selectionIt = selection instanceof Iterable ? JBIterable.from((Iterable<?>)selection) : JBIterable.of(selection);
    settings.selection = selectionIt.first();
    selectionIt.filter(DatabaseDriver.class).addAllTo(settings.newDrivers);
    // Each DasDataSource is turned into a DbDataSource, and filterMap drops those that cannot be
    // wrapped; only wrappers whose isValid() is false are treated as new.
    selectionIt.filter(DasDataSource.class).filterMap((o) -> dbDataSource(facade, o)).filter(o -> !o.isValid()).addAllTo(settings.newDataSources);
    // Cloud connection data counts as new only when the storage has no entry under its id.
    selectionIt
      .filter(CloudConnectionData.class)
      .filter(data -> CloudConnectionDataStorage.Companion.getInstance().getConnectionData(data.getId()) == null)
      .addAllTo(settings.newConnectionData);
    // Snapshot of the data sources before the dialog opens; the result is whatever the facade
    // holds afterwards that is not in this set.
    Set<DbDataSource> existing = new HashSet<>(settings.facade.getDataSources());
    DataSourceManagerDialog dialog = new DataSourceManagerDialog(facade, settings);
    // Credentials are copied only for new data sources that resolve to a LocalDataSource; other
    // kinds are skipped without error.
    if (srcCredentials != null) {
      for (DbDataSource dataSource : settings.newDataSources) {
        LocalDataSource lds = DbImplUtilCore.getMaybeLocalDataSource(dataSource);
        if (lds != null) DatabaseAuthProvider.copyAllCredentials(lds, srcCredentials, lds, credentials);
      }
    }
    // setUp cannot run before show(), because the editor's UI does not exist yet, and show()
    // blocks until the modal dialog closes, so it is queued to run once the dialog is up.
    if (setUp != null) runWhenDialogIsInitialized(dialog, () -> setUp.consume(((MyConfigurable)dialog.getConfigurable()).getEditor()));
    dialog.show();
    // The difference is taken however the dialog was closed, so additions that were applied before
    // a Cancel are still reported; removals never appear, and the order follows the facade.
    List<DbDataSource> result = new ArrayList<>();
    for (DbDataSource element : settings.facade.getDataSources()) {
      if (existing.contains(element)) continue;
      result.add(element);
    }
    return result;
  }

  /**
   * Follow-up UI runs only when no modal dialog is open, since it opens editors and changes the
   * database view; onFinish runs in every case.
   */
  private static void runPostCloseActions(@NotNull DbPsiFacade facade, List<DbDataSource> result, @Nullable Runnable onFinish) {
    if (ModalityState.current() == ModalityState.nonModal()) {
      for (DbDataSource element : result) {
        if (!DbImplUtilCore.canConnectTo(element)) continue;
        // The registry flag is read once per data source and defaults to true, so a console file
        // opens for each new data source that can be connected to.
        if (Registry.is("database.generate.query.file.on.datasource.creation", true)) {
          DatabaseEditorHelper.openConsoleFile(element);
        }
      }
      ((DbPsiFacadeImpl)facade).whenReady()
        .onProcessed(__ -> DatabaseView.select(facade.getProject(), result, false, true).onProcessed(___ -> {
          DatabaseView view = DatabaseView.getDatabaseView(facade.getProject());
          view.showSchemaManagerGotIt(ContainerUtil.getFirstItem(result));
        }));
    }
    if (onFinish != null) onFinish.run();
  }

  /**
   * A DbDataSource is returned as is; otherwise the object is retried as a RawDataSource, and the
   * overload returns null for anything else, which filterMap above discards.
   */
  private static DbDataSource dbDataSource(@NotNull DbPsiFacade facade, DasDataSource o) {
    if (o instanceof DbDataSource) {
      return (DbDataSource)o;
    }
    return dbDataSource(facade, ObjectUtils.tryCast(o, RawDataSource.class));
  }

  private static @Nullable DbDataSource dbDataSource(@NotNull DbPsiFacade facade, RawDataSource o) {
    if (o == null) {
      return null;
    }
    // The manager is looked up by the raw data source's runtime class; when no manager handles
    // that class, no wrapper is created.
    DataSourceManager<? extends RawDataSource> manager = DataSourceManager.byDataSource(facade.getProject(), o.getClass());
    return manager == null ? null : ((DbPsiFacadeImpl)facade).createDataSourceWrapperElement(o, manager);
  }

  /**
   * Defers runnable by two event-queue passes in the dialog's modality, which lets it run while
   * the modal dialog is showing, and then waits until focus settles.
   */
  private static void runWhenDialogIsInitialized(DataSourceManagerDialog dialog, Runnable runnable) {
    // The argument is ignored; expiry depends only on whether the dialog has been disposed, and it
    // is checked at each deferral stage so nothing runs after disposal.
    Condition<Object> expired = __ -> dialog.isDisposed();
    ApplicationManager.getApplication().invokeLater(() -> ApplicationManager.getApplication().invokeLater(() -> {
      IdeFocusManager.getInstance(dialog.getProject()).doWhenFocusSettlesDown(new ExpirableRunnable() {
        @Override
        public boolean isExpired() {
          return expired.value(null);
        }

        @Override
        public void run() {
          runnable.run();
        }
      });
    }, expired), ModalityState.stateForComponent(dialog.getContentPanel()), expired);
  }

  /**
   * Returns true only if the dialog was closed with OK; the registry callbacks run after the
   * dialog closes, whatever the result.
   */
  public static boolean showDialog(@NotNull DbPsiFacade facade, @NotNull DataSourceRegistry registry) {
    DataSourceStorage storage = DataSourceStorage.getProjectStorage(facade.getProject());

    DatabaseCredentials credentials = DatabaseCredentialsUi.newUIInstance();
    DataSourceSettings settings = new DataSourceSettings(facade, credentials);
    LocalDataSourceManager manager = LocalDataSourceManager.getInstance(facade.getProject());
    // Imported data sources from project storage, keyed by name, decide whether a registry entry
    // is added as new or only updates an existing one.
    Map<String, LocalDataSource> importedNames = JBIterable.from(storage.getDataSources()).filter(LocalDataSource.class).filter(o -> o.isImported())
      .toReverseMap(o -> o.getName());
    // First pass: only registry entries whose name matches no imported data source are added to
    // the settings.
    for (LocalDataSource dataSource : registry.getDataSources()) {
      LocalDataSource existing = importedNames.get(dataSource.getName());
      if (existing != null) continue;
      addDataSource(dataSource, settings, manager, facade);
    }
    // The dialog must exist before the second pass, because the per-data-source configurables come
    // from its editor.
    DataSourceManagerDialog dialog = new DataSourceManagerDialog(facade, settings);
    DatabaseConfigEditorImpl editor = ((MyConfigurable)dialog.getConfigurable()).getEditor();
    // Second pass: credentials are copied for every registry entry, but only entries that match an
    // imported data source by name have their URL pushed into that source's temporary copy and the
    // form reset from it.
    for (LocalDataSource dataSource : registry.getDataSources()) {
      DataSourceConfigUtil.copyCredentials(dataSource, registry.getCredentialsStore(), credentials);

      LocalDataSource existing = importedNames.get(dataSource.getName());
      if (existing == null) continue;
      DataSourceConfigurable configurable = editor.getConfigurable(existing, true, DataSourceConfigurable.class);
      // No configurable is available for this data source, so its URL is left unchanged.
      if (configurable == null) continue;
      LocalDataSource temp = configurable.getTempDataSource();
      temp.setUrlSmart(dataSource.getUrl());
      configurable.resetFromTemp();
    }
    editor.clearModifiedCache();
    boolean result = dialog.showAndGet();
    DataSourceConfigUtil.runRegistryCallbacks(facade.getProject(), registry);
    return result;
  }

  /**
   * Resolves a driver for a registry data source before wrapping it and adding it to the new data
   * sources; a data source with neither a driver object nor a driver class name is skipped and
   * never added.
   */
  private static void addDataSource(@NotNull LocalDataSource dataSource,
                                    @NotNull DataSourceSettings settings,
                                    @NotNull LocalDataSourceManager manager,
                                    @NotNull DbPsiFacade facade) {
    DatabaseDriver driver0 = dataSource.getDatabaseDriver();
    if (driver0 == null) {
      String driverClass = dataSource.getDriverClass();
      if (StringUtil.isEmpty(driverClass)) return;
      DatabaseDriver newDriver = null;
      // A driver already created in this run for the same class name is reused, so two entries
      // with class X end up sharing one new driver.
      for (DatabaseDriver driver : settings.newDrivers) {
        if (!driverClass.equals(driver.getDriverClass())) continue;
        newDriver = driver;
        break;
      }
      if (newDriver == null) {
        DatabaseDriverManager driverManager = DatabaseDriverManager.getInstance();
        newDriver = driverManager.createDriver(driverClass, driverClass, null);
        settings.newDrivers.add(newDriver);
      }
      dataSource.setDatabaseDriver(newDriver);
    }
    else {
      // Looks for a known or already new driver whose configuration equals this one; only when
      // none matches is the data source's own driver registered as new.
      JBIterable<DatabaseDriver> drivers = JBIterable.from(DatabaseDriverManager.getInstance().getDrivers()).filter(DatabaseDriver.class).append(settings.newDrivers);
      DatabaseDriver existingDriver = drivers.find(o -> ((DatabaseDriverImpl)o).equalConfiguration((DatabaseDriverImpl)driver0));
      if (existingDriver != null) {
        dataSource.setDatabaseDriver(existingDriver);
      }
      else {
        settings.newDrivers.add(driver0);
      }
    }
    DbDataSource element = ((DbPsiFacadeImpl)facade).createDataSourceWrapperElement(dataSource, manager);
    settings.newDataSources.add(element);
    // Only the first data source added makes itself the selection: with three registry entries,
    // the first is selected and the later two leave it unchanged.
    if (settings.newDataSources.size() == 1) settings.selection = element;
  }

  @Override
  protected String getDimensionServiceKey() {
    return "#com.intellij.execution.impl.EditConfigurationsDialog";
  }

  /**
   * Configurable over DataSourceSettings whose editor is always the DatabaseConfigEditorImpl
   * created in the constructor; modification state and focus are delegated to that editor.
   */
  @ApiStatus.Internal
  public static final class MyConfigurable extends SettingsEditorConfigurable<DataSourceSettings> {
    MyConfigurable(@NotNull DataSourceSettings settings) {
      super(new DatabaseConfigEditorImpl(settings), settings);
    }

    @Override
    public String getDisplayName() {
      return DatabaseBundle.message("configurable.DataSourceManagerDialog.MyConfigurable.display.name");
    }

    @Override
    public String getHelpTopic() {
      String topic = getEditor().getHelpTopic();
      // Uses the editor's current help topic when it has one, otherwise the general dialog topic.
      return topic == null ? "data.sources.and.drivers.dialog" : topic;
    }

    @Override
    public @NotNull DatabaseConfigEditorImpl getEditor() {
      // The cast holds because the constructor always passes a DatabaseConfigEditorImpl to the
      // superclass.
      return (DatabaseConfigEditorImpl)super.getEditor();
    }

    @Override
    public boolean isModified() {
      // The dialog counts as modified when any of the editor's sub-editors reports a change.
      return getEditor().isAnyEditorModified();
    }

    @Override
    public @Nullable JComponent getPreferredFocusedComponent() {
      return getEditor().getPreferredFocusedComponent();
    }
  }

  /**
   * Validation error that carries its own dialog action; the action's Boolean result tells
   * processException whether the manager dialog should close.
   */
  public static class DataSourceConfigurationException extends ConfigurationException {

    private final Function<Void, Boolean> myShowDialogAction;

    public DataSourceConfigurationException(@NotNull @NlsContexts.DialogTitle String title, @NotNull @NlsContexts.DialogMessage String message, Function<Void, Boolean> showDialogAction) {
      super(message, title);
      this.myShowDialogAction = showDialogAction;
    }

    public boolean showDialog() {
      // The action receives null because its input type is Void, and it must return a non-null
      // Boolean, since the result is unboxed here.
      return myShowDialogAction.apply(null);
    }
  }
}
