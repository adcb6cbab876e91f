package com.intellij.database.psi;

import com.intellij.database.model.RawDataSource;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** The data sources of a project as elements. */
public abstract class DbPsiFacade {
  public static final Topic<Listener> TOPIC = Topic.create("database elements", Listener.class);

  public static @NotNull DbPsiFacade getInstance(@NotNull Project project) {
    return project.getService(DbPsiFacade.class);
  }

  public abstract @NotNull Project getProject();

  public abstract @NotNull List<DbDataSource> getDataSources();

  public abstract @Nullable DbDataSource findDataSource(@Nullable String uniqueId);

  public abstract <T extends RawDataSource> @Nullable DataSourceManager<T> getDataSourceManager(@Nullable T dataSource);

  /** The manager of the data source behind a data source element. */
  public @Nullable DataSourceManager<RawDataSource> getDataSourceManager(@NotNull DbDataSource dataSource) {
    return getDataSourceManager(dataSource.getDelegate());
  }

  /** Forgets the elements made so far; they are made anew when asked. */
  public abstract void clearCaches();

  /** Hears that a data source's elements changed (null: any of them). */
  public interface Listener {
    void onChanged(@Nullable DbDataSource dataSource);
  }
}
