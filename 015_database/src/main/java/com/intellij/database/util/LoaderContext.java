package com.intellij.database.util;

import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.introspection.IntrospectionTask;
import com.intellij.database.introspection.IntrospectionTasks;
import com.intellij.database.model.RawDataSource;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.List;

/** What one synchronization of a data source does: its tasks, the errors it met, the credentials it connects with. */
public final class LoaderContext {
  private final @Nullable Project myProject;
  private final @NotNull RawDataSource myDataSource;
  private final @NotNull List<IntrospectionTask> myTasks;
  private final ErrorHandler myErrorHandler = new ErrorHandler();
  private final IntrospectionScopeUpdater myScopeUpdater = new IntrospectionScopeUpdater();
  private @NotNull DatabaseCredentials myCredentials = DatabaseCredentials.getInstance();

  private LoaderContext(@Nullable Project project, @NotNull RawDataSource dataSource, @NotNull Collection<? extends IntrospectionTask> tasks) {
    myProject = project;
    myDataSource = dataSource;
    myTasks = List.copyOf(tasks);
  }

  public static @NotNull LoaderContext selectTask(@Nullable Project project, @NotNull RawDataSource dataSource, @NotNull IntrospectionTask task) {
    return new LoaderContext(project, dataSource, List.of(task));
  }

  public static @NotNull LoaderContext selectTasks(@Nullable Project project, @NotNull RawDataSource dataSource,
                                                   @Nullable Collection<? extends IntrospectionTask> tasks) {
    return tasks == null || tasks.isEmpty() ? selectGeneralTask(project, dataSource) : new LoaderContext(project, dataSource, tasks);
  }

  public static @NotNull LoaderContext selectGeneralTask(@Nullable Project project, @NotNull RawDataSource dataSource) {
    return selectTask(project, dataSource, IntrospectionTasks.prepareGeneralTask(dataSource.getUniqueId()));
  }

  public @Nullable Project getProject() {
    return myProject;
  }

  public @NotNull RawDataSource getDataSource() {
    return myDataSource;
  }

  public @NotNull List<IntrospectionTask> getTasks() {
    return myTasks;
  }

  public @NotNull ErrorHandler getErrorHandler() {
    return myErrorHandler;
  }

  public @NotNull IntrospectionScopeUpdater getScopeUpdater() {
    return myScopeUpdater;
  }

  public @NotNull DatabaseCredentials getCredentials() {
    return myCredentials;
  }

  public @NotNull LoaderContext withCredentials(@NotNull DatabaseCredentials credentials) {
    myCredentials = credentials;
    return this;
  }
}
