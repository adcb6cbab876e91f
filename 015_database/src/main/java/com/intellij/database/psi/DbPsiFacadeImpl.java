package com.intellij.database.psi;

import com.intellij.database.model.RawDataSource;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Makes one element for each data source of the project's managers and keeps it while the data source is there. */
public final class DbPsiFacadeImpl extends DbPsiFacade {
  private final Project myProject;
  private final Map<RawDataSource, DbDataSourceImpl> myElements = new ConcurrentHashMap<>();

  public DbPsiFacadeImpl(@NotNull Project project) {
    myProject = project;
    project.getMessageBus().connect().subscribe(DataSourceManager.TOPIC, new DataSourceManager.Listener() {
      @Override
      public <T extends RawDataSource> void dataSourceAdded(@NotNull DataSourceManager<T> manager, @NotNull T dataSource) {
        changed(dataSource);
      }

      @Override
      public <T extends RawDataSource> void dataSourceRemoved(@NotNull DataSourceManager<T> manager, @NotNull T dataSource) {
        DbDataSourceImpl element = myElements.remove(dataSource);
        project.getMessageBus().syncPublisher(TOPIC).onChanged(element);
      }

      @Override
      public <T extends RawDataSource> void dataSourceChanged(@Nullable DataSourceManager<T> manager, @Nullable T dataSource) {
        changed(dataSource);
      }
    });
  }

  private void changed(@Nullable RawDataSource dataSource) {
    DbDataSource element = dataSource == null ? null : findDataSource(dataSource.getUniqueId());
    myProject.getMessageBus().syncPublisher(TOPIC).onChanged(element);
  }

  @Override
  public @NotNull Project getProject() {
    return myProject;
  }

  @Override
  public @NotNull List<DbDataSource> getDataSources() {
    List<DbDataSource> result = new ArrayList<>();
    for (DataSourceManager<?> manager : DataSourceManager.getManagers(myProject)) {
      for (RawDataSource dataSource : manager.getDataSources()) {
        result.add(myElements.computeIfAbsent(dataSource, ds -> new DbDataSourceImpl(myProject, ds, manager)));
      }
    }
    return result;
  }

  @Override
  public @Nullable DbDataSource findDataSource(@Nullable String uniqueId) {
    for (DbDataSource dataSource : getDataSources()) {
      if (dataSource.getUniqueId().equals(uniqueId)) return dataSource;
    }
    return null;
  }

  @Override
  public <T extends RawDataSource> @Nullable DataSourceManager<T> getDataSourceManager(@Nullable T dataSource) {
    return DataSourceManager.byDataSource(myProject, dataSource);
  }

  @Override
  public void clearCaches() {
    myElements.clear();
    myProject.getMessageBus().syncPublisher(TOPIC).onChanged(null);
  }

  /** The element of a data source a manager keeps or is about to keep (one the data sources dialog edits). */
  public @NotNull DbDataSource createDataSourceWrapperElement(@NotNull RawDataSource dataSource, @NotNull DataSourceManager<?> manager) {
    DbDataSourceImpl known = myElements.get(dataSource);
    return known != null ? known : new DbDataSourceImpl(myProject, dataSource, manager);
  }

  /** Done when the elements are ready: at once, since they are made on demand. */
  public @NotNull Promise<?> whenReady() {
    return Promises.resolvedPromise();
  }
}
