/*
 * Builds ErrorInfo.Fix objects that, when applied from an error report, open the database settings
 * editor on a data source or driver, change one setting there and often move focus to the edited
 * control. Most public methods delegate to one of the settingsFix overloads. These capture a
 * consumer and run it only when apply finds a DatabaseConfigEditor in the DataContext. Edits go
 * through DataSourceUiUtil.modify, and the focus helpers defer their component lookups until IDE
 * focus settles. Download fixes run a NamedProgressive either on the current progress indicator or
 * in a modal, cancellable task.
 */
package com.intellij.database.dialects;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.database.dataSource.AbstractDatabaseConfigurable;
import com.intellij.database.dataSource.ArtifactProblemFix;
import com.intellij.database.dataSource.DataSourceConfigurable;
import com.intellij.database.dataSource.DataSourceSslConfiguration;
import com.intellij.database.dataSource.DataSourceUiUtil;
import com.intellij.database.dataSource.DatabaseAuthProvider;
import com.intellij.database.dataSource.DatabaseConnectionConfig;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverImpl;
import com.intellij.database.dataSource.DbOptionProvider;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactContext;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactList;
import com.intellij.database.dataSource.url.ui.DynamicJdbcUrlEditor;
import com.intellij.database.dataSource.validation.DatabaseDriverValidator;
import com.intellij.database.dataSource.validation.NamedProgressive;
import com.intellij.database.remote.jdbc.helpers.JdbcSettings;
import com.intellij.database.view.ui.DatabaseConfigEditor;
import com.intellij.database.view.ui.DatabaseDriverConfigurable;
import com.intellij.execution.configuration.EnvironmentVariablesTextFieldWithBrowseButton;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicatorProvider;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.RawCommandLineEditor;
import com.intellij.ui.TableUtil;
import com.intellij.ui.table.TableView;
import com.intellij.util.Consumer;
import com.intellij.util.ui.UIUtil;

import java.awt.Component;
import java.util.function.Supplier;

import javax.swing.JComponent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no fields, so each fix is an anonymous object that keeps only the arguments it captured,
 * and the factory methods can be called in any order.
 */
public final class DatabaseFixFactoryImpl implements DatabaseFixFactory {
  @Override
  public @Nullable ErrorInfo.Fix changeDriverClass(@Nullable DatabaseDriver driver) {
    // A null driver yields no fix. Otherwise the navigating driver overload opens the driver page
    // before focusing the driver-class selector.
    return driver == null ? null : settingsFix(DatabaseBundle.message("DatabaseErrorHandler.change.driver.class"), driver,
                                               c -> c.focusDriverClassSelector());
  }

  @Override
  public @Nullable ErrorInfo.Fix changeKeepAliveQuery(@Nullable DatabaseDriver driver) {
    return driver == null ? null : settingsFix(DatabaseBundle.message("change.driver.keep.alive.query"), driver, c -> c.focusKeepAliveField());
  }

  @Override
  public @Nullable ErrorInfo.Fix editDriver(@Nullable DatabaseDriver driver) {
    // The consumer is empty, so this fix only navigates to the driver settings and changes
    // nothing.
    return driver == null ? null : settingsFix(DatabaseBundle.message("DatabaseErrorHandler.edit.driver"), driver, c -> {});
  }

  @Override
  public @Nullable ErrorInfo.Fix addLibraryPath(@Nls @NotNull String message, @Nullable DatabaseDriver driver, boolean isNative) {
    // Passes navigate as true, so the driver page is opened before the class path panel's
    // addCustomDrivers(true) runs.
    return driver == null ? null : settingsFix(message, driver, true, c -> c.getClassPathPanel().addCustomDrivers(true));
  }

  @Override
  public @NotNull ErrorInfo.Fix switchToLatestDriver(@NotNull LocalDataSource dataSource, boolean downloaded) {
    return new ErrorInfo.Fix() {
      @Override
      public String getName() {
        // The downloaded flag only selects the label; apply behaves the same for both values.
        return DatabaseBundle.message(downloaded ? "DataSourceConfigurable.switch.to.latest" : "DataSourceConfigurable.download.driver");
      }

      @Override
      public void apply(@NotNull DataContext dataContext) {
        DatabaseConfigEditor editor = DatabaseConfigEditor.CONFIG_EDITOR.getData(dataContext);
        Project project = CommonDataKeys.PROJECT.getData(dataContext);
        // The editor and project come straight from the DataContext and are handed to
        // createDownloaderTask as found, with no null check here.
        NamedProgressive task = DatabaseDriverValidator.createDownloaderTask(dataSource, editor, project);
        // The downloader runs inside a modal task titled with its name; the true argument makes
        // the task cancellable.
        new Task.Modal(project, task.getName(), true) {
          @Override
          public void run(@NotNull ProgressIndicator indicator) {
            task.run(indicator);
          }
        }.queue();
      }
    };
  }

  @Override
  public @Nullable ErrorInfo.Fix changePassword(@NotNull DatabaseConnectionConfig config) {
    // A fix exists only when DatabaseAlterLoginHelper.canAlterLogin accepts the config; otherwise
    // callers get null.
    return !DatabaseAlterLoginHelper.canAlterLogin(config) ? null : new ChangePasswordFix(config);
  }

  @Override
  public @Nullable ErrorInfo.Fix setVmEnv(@Nls @NotNull String text, @NotNull LocalDataSource dataSource, @NotNull String name, @Nullable String val) {
    return settingsFix(text, dataSource, c -> {
      // Puts the variable into the VM environment map, passing val even when it is null, then
      // focuses the environment field on the advanced panel.
      DataSourceUiUtil.modify(c, ds -> ds.getVmEnv().put(name, val));
      focusVmEnv((AbstractDatabaseConfigurable<?>)c);
    });
  }

  @Override
  public ErrorInfo.Fix setJrePath(@Nls @NotNull String text, @NotNull DatabaseDriver driver, @NotNull String path) {
    // With navigate false the fix does not open the driver page. It acts on the editor's existing
    // driver configurable and is skipped if none is returned.
    return settingsFix(text, driver, false, c -> c.getAdvancedPanel().setJrePath(path));
  }

  @Override
  public @NotNull ErrorInfo.Fix downloadAndSetJre(@Nls @NotNull String text, @NotNull DatabaseDriver driver, int jdkMajorVersion) {
    // The predicate accepts only JDK entries whose major version equals the requested one; for 17,
    // only JDK 17 entries match.
    return settingsFix(text, driver, false,
                       c -> c.getAdvancedPanel().showDownloadJdkDialog(x -> x.getJdkMajorVersion() == jdkMajorVersion));
  }

  @Override
  public @Nullable ErrorInfo.Fix setOption(@Nls @NotNull String text, @NotNull LocalDataSource dataSource, @NotNull String name, @Nullable String val) {
    return settingsFix(text, dataSource, c -> {
             // Rebuilds the data source's VM options string with the private string helper, which
             // adds or clears the -D property.
             DataSourceUiUtil.modify(c, ds -> ds.setVmOptions(setOption(ds.getVmOptions(), name, val)));
             focusVmOptions((AbstractDatabaseConfigurable<?>)c);
           });
  }

  @Override
  @SuppressWarnings("unchecked")
  public @Nullable <Target, V> ErrorInfo.Fix setOption(@Nls @NotNull String text,
                                                       @NotNull Target target,
                                                       @NotNull DbOptionProvider<Target, V> option,
                                                       V val) {
    // Runtime type picks the typed overload, and the unchecked cast assumes the option's target
    // type matches the target. Targets that are neither a data source nor a driver get null.
    if (target instanceof LocalDataSource targetDs) {
      return setOption(text, targetDs, (DbOptionProvider<LocalDataSource, V>)option, val);
    }
    if (target instanceof DatabaseDriver targetDr) {
      return setOption(text, targetDr, (DbOptionProvider<DatabaseDriver, V>)option, val);
    }
    return null;
  }


  private static @NotNull <V> ErrorInfo.Fix setOption(@Nls @NotNull String text, LocalDataSource target, DbOptionProvider<LocalDataSource, V> option, V val) {
    return settingsFix(text, target, c -> {
      // Stores the option value into the data source through modify, with the configurable passed
      // first.
      DataSourceUiUtil.modify(c, d -> option.store(d, val));
    });
  }

  private static @NotNull <V> ErrorInfo.Fix setOption(@Nls @NotNull String text, DatabaseDriver target, DbOptionProvider<DatabaseDriver, V> option, V val) {
    return settingsFix(text, target, c -> {
      // The driver variant of modify takes the modifier first and the configurable second, the
      // reverse of the data-source call.
      DataSourceUiUtil.modify(d -> option.store(d, val), c);
    });
  }

  @Override
  public @Nullable ErrorInfo.Fix setOption(@Nls @NotNull String text, @NotNull DatabaseDriver driver, @NotNull String name, @Nullable String val) {
    return settingsFix(text, driver, c -> {
      DataSourceUiUtil.modify(dr -> dr.setVmOptions(setOption(dr.getVmOptions(), name, val)), c);
      focusVmOptions((AbstractDatabaseConfigurable<?>)c);
    });
  }

  @Override
  public @Nullable ErrorInfo.Fix enableSSL(@Nullable LocalDataSource dataSource) {
    // No fix for a null data source.
    if (dataSource == null) return null;
    DataSourceSslConfiguration ssl = dataSource.getSslCfg();
    // No fix when SSL is already enabled, so the action never appears for a connection that
    // already uses it.
    if (ssl != null && ssl.myEnabled) return null;
    return settingsFix(DatabaseBundle.message("enable.ssl"), dataSource, c -> DataSourceUiUtil.modify(c, ds -> {
      DataSourceSslConfiguration cur = ds.getSslCfg();
      // With no SSL config a new enabled one in REQUIRE mode is created. An existing config only
      // has its flag set, so its other settings are kept.
      if (cur == null) cur = new DataSourceSslConfiguration(true, JdbcSettings.SslMode.REQUIRE);
      else cur.myEnabled = true;
      // Setting the config back is required for a newly created one to be attached to the data
      // source.
      ds.setSslCfg(cur);
    }));
  }

  @Override
  public @Nullable ErrorInfo.Fix setDriverProperty(@Nullable LocalDataSource dataSource, @Nls @NotNull String message, @NotNull String prop, @Nullable String value) {
    // Null data source gives no fix; a null value is allowed and means the property is removed.
    return dataSource == null ? null : settingsFix(message, dataSource, c -> setDriverProperty(c, prop, value));
  }

  private static void setDriverProperty(@NotNull DataSourceConfigurable configurable, @NotNull String prop, @Nullable String value) {
    DataSourceUiUtil.modify(configurable, ds -> {
      // A null value deletes the key instead of storing null. For example, prop "ssl" with value
      // null drops "ssl" from the driver properties.
      if (value != null) ds.getDriverProperties().put(prop, value);
      else ds.getDriverProperties().remove(prop);
    });

    // Switches to the advanced panel first so the properties table there can be searched. The
    // search waits for focus to settle.
    JComponent p = configurable.selectAdvancedPanel();
    IdeFocusManager.getInstance(configurable.getProject()).doWhenFocusSettlesDown(() -> {
      // The first TableView found in the panel is treated as the property table; if there is none,
      // nothing is selected.
      TableView<?> props = UIUtil.uiTraverser(p).filter(TableView.class).first();
      if (props == null) return;
      for (int i = 0; i < props.getRowCount(); i++) {
        // Matches the property name against column 0 of the model and stops at the first hit.
        if (prop.equals(props.getModel().getValueAt(i, 0))) {
          // The model index must be converted when a sorter exists: model row 3 may be shown at
          // view row 0 after sorting, and selection works in view indices.
          int vi = props.getRowSorter() == null ? i : props.getRowSorter().convertRowIndexToView(i);
          props.setRowSelectionInterval(vi, vi);
          TableUtil.scrollSelectionToVisible(props);
          break;
        }
      }
    });
  }

  /**
   * Reads the current VM options from the temporary copy being edited and uses them to pick the
   * editor that shows that text. Configurables of any other type are ignored.
   */
  public static void focusVmOptions(AbstractDatabaseConfigurable<?> c) {
    String ex;
    JComponent p;
    if (c instanceof DataSourceConfigurable dsc) {
      ex = dsc.getTempDataSource().getVmOptions();
      p = dsc.selectAdvancedPanel();
    }
    else if (c instanceof DatabaseDriverConfigurable drc) {
      ex = drc.getTempDriver().getVmOptions();
      p = drc.selectAdvancedPanel();
    }
    else {
      return;
    }

    // Exact text equality; if no editor matches, findComponent falls back to the first
    // RawCommandLineEditor.
    Condition<RawCommandLineEditor> filter = editor -> editor.getText().equals(ex);
    var project = c.getProject();
    findComponent(project, p, RawCommandLineEditor.class,
                  filter,
                  editor -> { if (editor != null) IdeFocusManager.getInstance(project).requestFocus(editor.getTextField(), true); });
  }

  /**
   * No filter is passed, so the first environment variables field in the advanced panel receives
   * focus. Unknown configurable types return early.
   */
  public static void focusVmEnv(AbstractDatabaseConfigurable<?> c) {
    JComponent p;
    if (c instanceof DataSourceConfigurable dsc) {
      p = dsc.selectAdvancedPanel();
    }
    else if (c instanceof DatabaseDriverConfigurable drc) {
      p = drc.selectAdvancedPanel();
    }
    else {
      return;
    }

    var project = c.getProject();
    findComponent(project, p, EnvironmentVariablesTextFieldWithBrowseButton.class,
                  null,
                  editor -> { if (editor != null) IdeFocusManager.getInstance(project).requestFocus(editor.getTextField(), true); });
  }

  /**
   * Runs after focus settles and may hand the consumer null when the panel has no component of the
   * class. This is why both focus consumers check for null.
   */
  private static <T extends Component> void findComponent(Project project, JComponent panel, Class<T> clazz, Condition<? super T> filter, Consumer<? super T> consumer) {
    IdeFocusManager.getInstance(project).doWhenFocusSettlesDown(() -> {
      // Collects every component of the class in the panel's tree; filtered matches are placed
      // ahead of the full list before the first is taken.
      var editors = UIUtil.uiTraverser(panel).filter(clazz).collect();
      // prefer a component matching the filter, fall back to the first one of the class
      consumer.consume((filter == null ? editors : editors.filter(filter)).append(editors).first());
    });
  }

  /**
   * Parses the existing options string, changes one system property and serializes it again. With
   * options "-Xmx512m", name "a" and val "b", the property is added as -Da=b.
   */
  private static @Nullable String setOption(@Nullable String options, @NotNull String name, @Nullable String val) {
    ParametersList list = new ParametersList();
    list.addParametersString(options);
    if (val == null) {
      // A null value passes an empty replacement for parameters with the "-D"+name prefix instead
      // of adding a property.
      list.replaceOrAppend("-D" + name, "");
    }
    else {
      list.addProperty(name, val);
    }
    // An empty result becomes null, so clearing the last option stores null rather than an empty
    // string.
    return StringUtil.nullize(list.getParametersString());
  }

  @Override
  public @Nullable ErrorInfo.Fix setVmOptions(@NotNull @Nls String message, @Nullable LocalDataSource dataSource, @NotNull String options) {
    // Replaces the whole VM options string rather than editing one property, then focuses the
    // options editor.
    return dataSource == null ? null : settingsFix(message, dataSource, c -> {
      DataSourceUiUtil.modify(c, ds -> ds.setVmOptions(options));
      focusVmOptions((AbstractDatabaseConfigurable<?>)c);
    });
  }

  /**
   * Data-source fixes always navigate to the data source page before running the consumer. apply
   * does nothing when the context has no DatabaseConfigEditor.
   */
  public static @NotNull ErrorInfo.Fix settingsFix(@Nls @NotNull String name,
                                                   @NotNull LocalDataSource ds,
                                                   @NotNull Consumer<? super DataSourceConfigurable> consumer) {
    return new ErrorInfo.Fix() {
      @Override
      public String getName() {
        return name;
      }

      @Override
      public boolean isSilent() {
        // Returns false for every fix built here.
        return false;
      }

      @Override
      public void apply(@NotNull DataContext dataContext) {
        DatabaseConfigEditor editor = DatabaseConfigEditor.CONFIG_EDITOR.getData(dataContext);
        if (editor == null) return;
        DataSourceUiUtil.navigate(editor, ds, consumer);
      }
    };
  }

  /**
   * Lets nullable-driver callers get null back, and always navigates.
   */
  private static @Nullable ErrorInfo.Fix settingsFix(@Nls @NotNull String name,
                                                     @Nullable DatabaseDriver dr,
                                                     @NotNull Consumer<? super DatabaseDriverConfigurable> consumer) {
    return dr == null ? null : settingsFix(name, dr, true, consumer);
  }

  /**
   * Shared driver fix. The navigate flag chooses between opening the driver page and acting on an
   * existing configurable in place.
   */
  private static @NotNull ErrorInfo.Fix settingsFix(@Nls @NotNull String name,
                                                    @NotNull DatabaseDriver dr,
                                                    boolean navigate,
                                                    @NotNull Consumer<? super DatabaseDriverConfigurable> consumer) {
    return new ErrorInfo.Fix() {
      @Override
      public String getName() {
        return name;
      }

      @Override
      public boolean isSilent() {
        return false;
      }

      @Override
      public void apply(@NotNull DataContext dataContext) {
        DatabaseConfigEditor editor = DatabaseConfigEditor.CONFIG_EDITOR.getData(dataContext);
        if (editor == null) return;
        if (navigate) {
          DataSourceUiUtil.navigate(editor, dr, consumer);
        }
        else {
          DatabaseDriverConfigurable configurable = editor.getConfigurable(dr, true, DatabaseDriverConfigurable.class);
          if (configurable != null) {
            // The consumer runs only when the editor returns a configurable; otherwise apply is a
            // no-op.
            consumer.consume(configurable);
          }
        }
      }
    };
  }

  @Override
  public @Nullable ErrorInfo.Fix setUpArtifact(DatabaseDriver driver, DatabaseArtifactContext context, boolean navigate, Supplier<DatabaseArtifactList.@Nullable ArtifactVersion> artifact) {
    // The artifact supplier is called only when the fix is applied, not when it is created. A null
    // version aborts without changes.
    return settingsFix(DatabaseBundle.message("set.up.required.libraries"), driver, navigate, target -> {
      var configurable = target;
      DatabaseArtifactList.ArtifactVersion version = artifact.get();
      if (version == null) return;

      // Registers the chosen artifact on the driver as a "stable" reference before the download
      // starts, so the driver already lists it.
      DataSourceUiUtil.modify(it -> it.getArtifacts().add(DatabaseDriverImpl.createArtifactRef(version.artifact.id, version.version, "stable")), configurable);
      download(driver, configurable, version, context);
    });
  }

  public static void download(DatabaseDriver driver, DatabaseDriverConfigurable configurable, DatabaseArtifactList.ArtifactVersion artifact, DatabaseArtifactContext context) {
    // When a progress indicator is already active, the download runs on it directly; otherwise a
    // cancellable modal task tied to the configurable's common bar runs it.
    var indicator = ProgressIndicatorProvider.getGlobalProgressIndicator();
    NamedProgressive downloader = DatabaseDriverValidator.createDownloadTask(artifact, driver, configurable.getController(), context);
    if (indicator != null) {
      downloader.run(indicator);
    }
    else {
      new Task.Modal(configurable.getProject(), configurable.getCommonBar(), downloader.getName(), true) {
        @Override
        public void run(@NotNull ProgressIndicator indicator) {
          downloader.run(indicator);
        }
      }.queue();
    }
  }

  @Override
  public @NotNull ErrorInfo.Fix setAuthProvider(@NotNull LocalDataSource target, @NotNull @Nls String message, String providerId) {
    return settingsFix(message, target, configurable -> {
      // The provider is resolved from its id at apply time and checked against this data source by
      // the URL editor's auth panel.
      DatabaseAuthProvider provider = DatabaseAuthProvider.get(providerId);
      configurable.getUrlEditor().getAuthPanel().validateAuthTypes(target, provider);
    });
  }

  @Override
  public @NotNull ErrorInfo.Fix setUrl(@NotNull LocalDataSource target, @Nls @NotNull String message, String url) {
    return settingsFix(message, target, configurable -> {
      DynamicJdbcUrlEditor urlEditor = configurable.getUrlEditor();
      // A null URL becomes an empty string, and the editor's current URL-only mode is kept.
      urlEditor.setUrl(StringUtil.notNullize(url), urlEditor.isUrlOnly());
      urlEditor.requestUrlFocus();
    });
  }

  @Override
  public ErrorInfo.@NotNull Fix switchToLatestDriver(ArtifactProblemFix fix) {
    return new ErrorInfo.Fix() {
      @Override
      public @NotNull String getName() {
        // The label is the same for every wrapped fix; the work comes entirely from the wrapped
        // fix.
        return DatabaseBundle.message("DataSourceConfigurable.transfer.driver");
      }

      @Override
      public void apply(@NotNull DataContext dataContext) {

        // Invokes each action of the wrapped fix in list order; an empty list makes apply do
        // nothing.
        for (Function0<Unit> action : fix.getFixActions()) {
          action.invoke();
        }
      }
    };
  }
}
