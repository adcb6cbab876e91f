package com.intellij.database.dataSource;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The data sources of a project (kept in its .idea/dataSources.xml, with the user names in dataSources.local.xml) or of the
 * application (kept in the options folder, shown in every project). Each change is saved at once and announced on
 * {@link #TOPIC}. Saving ends with the storage's project: a change made after (by background work) is not written into its folder.
 */
public class DataSourceStorage extends SimpleModificationTracker implements Disposable {
  public static final Topic<Listener> TOPIC = Topic.create("data source storage", Listener.class);

  private final @Nullable Project myProject;
  private final @NotNull Path myDir;
  private final List<LocalDataSource> myDataSources = new CopyOnWriteArrayList<>();
  private boolean myDisposed;

  /** The project's storage (a project service). */
  public DataSourceStorage(@NotNull Project project) {
    this(project, Path.of(project.getBasePath(), ".idea"));
  }

  /** The application's storage (an application service). */
  public DataSourceStorage() {
    this(null, Path.of(PathManager.getConfigPath(), "options"));
  }

  private DataSourceStorage(@Nullable Project project, @NotNull Path dir) {
    myProject = project;
    myDir = dir;
    DataSourceStorageScope scope = project == null ? DataSourceStorageScope.DSSS_APPLICATION : DataSourceStorageScope.DSSS_PROJECT;
    for (LocalDataSource dataSource : LocalDataSourceSerialization.read(myDir)) {
      dataSource.setStorageScope(scope);
      myDataSources.add(dataSource);
    }
  }

  public static @NotNull DataSourceStorage getProjectStorage(@NotNull Project project) {
    return project.getService(DataSourceStorage.class);
  }

  public static @NotNull DataSourceStorage getStorage() {
    return ApplicationManager.getApplication().getService(DataSourceStorage.class);
  }

  /** The folder of what each data source keeps for this machine (.idea/dataSources: the models' external data); the shared dataSources.xml is beside it. */
  public static @NotNull String getStorageDir(@NotNull Project project) {
    return Path.of(project.getBasePath(), ".idea", "dataSources").toString();
  }

  public @Nullable Project getProject() {
    return myProject;
  }

  /** The data sources kept here. */
  public @NotNull List<LocalDataSource> getDataSources() {
    return new ArrayList<>(myDataSources);
  }

  /** Runs the runnable once the storage has read its data sources (it reads them when made, so at once). */
  public void doWhenInitialized(@NotNull Runnable runnable) {
    runnable.run();
  }

  /** The data sources this storage keeps itself (all of them: no storage here shares another's). */
  public @NotNull List<LocalDataSource> getOwnDataSources() {
    return getDataSources();
  }

  @SuppressWarnings("unchecked")
  /** Done when the data source's model is loaded: at once, or when its running synchronization ends. */
  public @NotNull org.jetbrains.concurrency.Promise<Object> getLoadingPromise(@NotNull LocalDataSource dataSource) {
    org.jetbrains.concurrency.AsyncPromise<Object> promise = new org.jetbrains.concurrency.AsyncPromise<>();
    com.intellij.database.util.AsyncTask<?> task = DataSourceSyncManager.getInstance().getActiveTask(dataSource);
    if (task == null) promise.setResult(null);
    else task.whenComplete(null, () -> promise.setResult(null));
    return promise;
  }

  public <T extends LocalDataSource> @Nullable T getDataSourceById(@Nullable String id) {
    for (LocalDataSource dataSource : myDataSources) {
      if (dataSource.getUniqueId().equals(id)) return (T)dataSource;
    }
    return null;
  }

  public void addDataSource(@NotNull LocalDataSource dataSource) {
    if (myDataSources.contains(dataSource)) return;
    dataSource.setStorageScope(myProject == null ? DataSourceStorageScope.DSSS_APPLICATION : DataSourceStorageScope.DSSS_PROJECT);
    myDataSources.add(dataSource);
    changed();
    publisher().dataSourceAdded(dataSource);
  }

  public void removeDataSource(@NotNull LocalDataSource dataSource) {
    if (!myDataSources.remove(dataSource)) return;
    changed();
    publisher().dataSourceRemoved(dataSource);
  }

  /** Saves the data source's changed settings. */
  public void updateDataSource(@NotNull LocalDataSource dataSource) {
    if (!myDataSources.contains(dataSource)) return;
    changed();
    publisher().dataSourceChanged(dataSource);
  }

  private synchronized void changed() {
    incModificationCount();
    if (!myDisposed) LocalDataSourceSerialization.write(myDir, myDataSources);
  }

  @Override
  public synchronized void dispose() {
    myDisposed = true;
  }

  private @NotNull Listener publisher() {
    return (myProject != null ? myProject.getMessageBus() : ApplicationManager.getApplication().getMessageBus()).syncPublisher(TOPIC);
  }

  /** Hears of data sources added to, removed from or changed in a storage. */
  public interface Listener {
    default void dataSourceAdded(@NotNull LocalDataSource dataSource) {
    }

    default void dataSourceRemoved(@NotNull LocalDataSource dataSource) {
    }

    default void dataSourceChanged(@Nullable LocalDataSource dataSource) {
    }
  }
}
