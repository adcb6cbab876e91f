package com.intellij.database.dataSource;

import com.intellij.database.psi.DataSourceManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/** The local data sources of a project: those of the project's storage and of the application's. */
public final class LocalDataSourceManager extends com.intellij.database.connectivity.dataSource.BasicDataSourceManager<LocalDataSource>
  implements com.intellij.database.psi.DataSourceManagerUi<LocalDataSource> {
  private final Project myProject;

  public LocalDataSourceManager(@NotNull Project project) {
    myProject = project;
    DataSourceStorage.Listener relay = new DataSourceStorage.Listener() {
      @Override
      public void dataSourceAdded(@NotNull LocalDataSource dataSource) {
        project.getMessageBus().syncPublisher(TOPIC).dataSourceAdded(LocalDataSourceManager.this, dataSource);
      }

      @Override
      public void dataSourceRemoved(@NotNull LocalDataSource dataSource) {
        project.getMessageBus().syncPublisher(TOPIC).dataSourceRemoved(LocalDataSourceManager.this, dataSource);
      }

      @Override
      public void dataSourceChanged(@Nullable LocalDataSource dataSource) {
        project.getMessageBus().syncPublisher(TOPIC).dataSourceChanged(LocalDataSourceManager.this, dataSource);
      }
    };
    project.getMessageBus().connect().subscribe(DataSourceStorage.TOPIC, relay);
  }

  /** The data source page of the Data Sources and Drivers dialog. */
  @Override
  public @NotNull com.intellij.openapi.options.Configurable createDataSourceEditor(@NotNull LocalDataSource dataSource) {
    return new DataSourceConfigurable(this, dataSource, myProject);
  }

  public static @NotNull LocalDataSourceManager getInstance(@NotNull Project project) {
    return project.getService(LocalDataSourceManager.class);
  }

  @Override
  public @NotNull Project getProject() {
    return myProject;
  }

  @Override
  public @NotNull Class<LocalDataSource> getDataSourceClass() {
    return LocalDataSource.class;
  }

  private @NotNull DataSourceStorage storageOf(@NotNull LocalDataSource dataSource) {
    return dataSource.getStorageScope() == DataSourceStorageScope.DSSS_APPLICATION
           ? DataSourceStorage.getStorage() : DataSourceStorage.getProjectStorage(myProject);
  }

  @Override
  public @NotNull List<LocalDataSource> getDataSources() {
    List<LocalDataSource> result = new ArrayList<>(DataSourceStorage.getProjectStorage(myProject).getDataSources());
    result.addAll(DataSourceStorage.getStorage().getDataSources());
    return result;
  }

  @Override
  public void addDataSource(@NotNull LocalDataSource dataSource) {
    storageOf(dataSource).addDataSource(dataSource);
  }

  /** Saves the data source's changed settings and tells the listeners. */
  public void fireDataSourceUpdated(@NotNull LocalDataSource dataSource) {
    storageOf(dataSource).updateDataSource(dataSource);
  }

  @Override
  public void removeDataSource(@NotNull LocalDataSource dataSource) {
    storageOf(dataSource).removeDataSource(dataSource);
  }

  @Override
  public @NotNull LocalDataSource createEmpty() {
    return new LocalDataSource();
  }

  @Override
  public @NotNull LocalDataSource copyDataSource(@NotNull String newName, @NotNull LocalDataSource dataSource) {
    LocalDataSource copy = dataSource.copy(false);
    copy.setName(newName);
    return copy;
  }

  @Override
  public void setGroupName(@NotNull LocalDataSource dataSource, @Nullable String groupName) {
    dataSource.setGroupName(groupName);
    storageOf(dataSource).updateDataSource(dataSource);
  }

  /** A group with one action a driver: each makes a new data source of its driver. */
  @Override
  public @NotNull AnAction getCreateDataSourceAction(@NotNull Consumer<? super LocalDataSource> consumer) {
    DefaultActionGroup group = new DefaultActionGroup("Data Source", true);
    group.addAll(getCreateDataSourceActions(DatabaseDriverManager.getInstance().getDrivers(), consumer));
    return group;
  }

  /** One action a driver: each makes a new data source of its driver, with the driver's default properties. */
  public @NotNull List<AnAction> getCreateDataSourceActions(@NotNull List<? extends DatabaseDriver> drivers,
                                                          @NotNull Consumer<? super LocalDataSource> consumer) {
    List<AnAction> actions = new ArrayList<>();
    for (DatabaseDriver driver : drivers) {
      actions.add(new AnAction(driver.getName()) {
        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
          LocalDataSource dataSource = driver.createDataSource(null);
          if (driver instanceof DatabaseDriverImpl impl) impl.setDefaultProperties(dataSource, false);
          consumer.consume(dataSource);
        }
      });
    }
    return actions;
  }

  /** Whether the driver's database system has no support of its own here (its data sources are handled generically). */
  /** The sub-section a driver of basic support is listed under among the drivers: its SQL dialect, or null. */
  public static @org.jetbrains.annotations.Nullable String getExtraSection(@NotNull DatabaseDriver driver) {
    return driver.getSqlDialect();
  }

  public static boolean isGenericSupport(@NotNull DatabaseDriver driver) {
    return driver.getForcedDbms() == com.intellij.database.Dbms.UNKNOWN;
  }
}
