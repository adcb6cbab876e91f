package com.intellij.database.psi;

import com.intellij.database.dataSource.LocalDataSourceManager;
import com.intellij.database.model.RawDataSource;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** Keeps the data sources of one kind in a project: the ones of this project's storages, for local data sources. */
public abstract class DataSourceManager<T extends RawDataSource> {
  public static final Topic<Listener> TOPIC = Topic.create("data source manager", Listener.class);

  /** Where the manager's "new data source" action goes in the menu. */
  public enum ActionPosition { HEAD, TAIL, NONE }

  public static @NotNull List<DataSourceManager<?>> getManagers(@NotNull Project project) {
    return List.of(LocalDataSourceManager.getInstance(project), com.intellij.sql.database.SqlDataSourceManager.getInstance(project));
  }

  /** The manager of the data sources of that class. */
  @SuppressWarnings("unchecked")
  public static <T extends RawDataSource> @Nullable DataSourceManager<T> byDataSource(@NotNull Project project,
                                                                                      @NotNull Class<? extends T> dataSourceClass) {
    for (DataSourceManager<?> manager : getManagers(project)) {
      if (manager.getDataSourceClass().isAssignableFrom(dataSourceClass)) return (DataSourceManager<T>)manager;
    }
    return null;
  }

  /** The manager that keeps the data source. */
  @SuppressWarnings("unchecked")
  public static <T extends RawDataSource> @Nullable DataSourceManager<T> byDataSource(@NotNull Project project, @Nullable T dataSource) {
    if (dataSource == null) return null;
    for (DataSourceManager<?> manager : getManagers(project)) {
      if (manager.getDataSources().contains(dataSource)) return (DataSourceManager<T>)manager;
    }
    return byDataSource(project, (Class<? extends T>)dataSource.getClass());
  }

  public abstract @NotNull Project getProject();

  public abstract @NotNull Class<T> getDataSourceClass();

  public abstract @NotNull List<T> getDataSources();

  public abstract void addDataSource(@NotNull T dataSource);

  public abstract void removeDataSource(@NotNull T dataSource);

  /** A copy of the data source under a new name, not yet added. */
  /** A new data source of the manager's kind with nothing set (not added yet). */
  public abstract @NotNull T createEmpty();

  public abstract @NotNull T copyDataSource(@NotNull String newName, @NotNull T dataSource);

  /** Moves the data source into an explorer folder ("a/b"), or to the top for null. */
  public abstract void setGroupName(@NotNull T dataSource, @Nullable String groupName);

  /** The action that makes a new data source of this manager and hands it to the consumer. */
  public abstract @Nullable AnAction getCreateDataSourceAction(@NotNull Consumer<? super T> consumer);

  public @NotNull ActionPosition getActionPreferedPosition() {
    return ActionPosition.HEAD;
  }

  /** Hears of data sources added to and removed from a manager. */
  public interface Listener {
    default <T extends RawDataSource> void dataSourceAdded(@NotNull DataSourceManager<T> manager, @NotNull T dataSource) {
    }

    default <T extends RawDataSource> void dataSourceRemoved(@NotNull DataSourceManager<T> manager, @NotNull T dataSource) {
    }

    default <T extends RawDataSource> void dataSourceChanged(@Nullable DataSourceManager<T> manager, @Nullable T dataSource) {
    }
  }
}
